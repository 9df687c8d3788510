/*
 * Fills a RecyclerView with the classes of one lesson that a user can sign up for. Each row shows
 * the class name, the struck-through original price and the lesson count. Demo classes are shown
 * as free and have no time block. Paid classes show duration, start date and time, the actual
 * price and any positive discount. Tapping a row's sign-up button opens the confirm screen with
 * that class and the shared lesson and school objects.
 */
package com.norrorix.work.store.signup.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.a.signup.ConfirmSignupClassChargingActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.SchoolInfo;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.DateUtils;

import java.util.ArrayList;

/**
 * Row creation and binding are delegated to public methods, and the framework overrides just
 * forward to them.
 */
public class ClassSignupAdapter extends RecyclerView.Adapter<ClassSignupAdapter.ClassViewHolder> {

	private LayoutInflater inflater;
	private Context context;

	private ArrayList<ClassInfo> classList = new ArrayList<>();
	private int itemWidth, screenWidth;
	private LessonInfo lessonInfo = new LessonInfo();
	private SchoolInfo schoolInfo = new SchoolInfo();
	private Point mPoint = new Point(0, 0);

	public ClassSignupAdapter(Context context,
                              ArrayList<ClassInfo> classList, LessonInfo lessonInfo,
                              SchoolInfo schoolInfo) {
		this.context = context;
		// Keeps the caller's list object itself, so later changes to it appear only after the
		// adapter is notified.
		this.classList = classList;
		this.lessonInfo = lessonInfo;
		this.schoolInfo = schoolInfo;
		this.inflater = LayoutInflater.from(context);
		screenWidth = CommonUtils.getScreenWidth(context);
		itemWidth = screenWidth / 2 - CommonUtils.dp2px(context, 20.0F);
		mPoint.set(itemWidth, itemWidth);
	}

	@Override
	public int getItemCount() {
		return classList.size();
	}

	@Override
	public void onBindViewHolder(ClassViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);

	}

	public ClassViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(
				R.layout.item_lesson_details_class_signup, parent, false);
		return new ClassViewHolder(itemView);

	}

	/**
	 * Every branch sets visibility, colour and text itself, because a recycled holder keeps
	 * whatever the previous row left in it.
	 */
	public void bindItem(ClassViewHolder holder, int position) {
		ClassInfo classInfo = classList.get(position);
		holder.nameText.setText(classInfo.mClassModeName + "_" + classInfo.mClassName);
		// A fresh listener is made on each bind, so a recycled row always opens the class now
		// shown in it.
		holder.signupText.setOnClickListener(new SignupClickListener(classInfo));
		if (AppConfig.showPrice) {
			holder.oldPriceText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the original price but keeps its space, so the row layout does not
			// shift when prices are turned off.
			holder.oldPriceText.setVisibility(View.INVISIBLE);
		}
		holder.oldPriceText.setText("原价：¥" + classInfo.mTotalPrice);
		holder.classCountText.setText("/共" + classInfo.mTotalNumber + "课");
		// The value 1 marks a demo class: its price reads free and its time block is hidden.
		if (classInfo.mDemoClass == 1) {
            holder.typeImage.setBackgroundResource(R.mipmap.ic_class_audition);
            holder.timeLayout.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText("试听免费");
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_check_on));
            holder.priceText.setText("免费");
        } else {
            holder.typeImage.setBackgroundResource(R.mipmap.ic_class_charging);
            holder.timeLayout.setVisibility(View.VISIBLE);
            // The duration is the number of minutes from start time to end time, as computed by
            // DateUtils.
            holder.timeText.setText(DateUtils.getMinutesBetween(classInfo.mStartTime, classInfo.mEndTime) + "分钟");
            // Keeps at most the first 10 characters of the date. A 16-character value is cut to
            // 10, and a shorter one is kept whole.
            holder.dateText.setText(classInfo.mStartDateShow.substring(0, Math.min(10, classInfo.mStartDateShow.length())) + "   "
                    + classInfo.mStartTime);
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_red));
            holder.priceText.setText("¥" + classInfo.mActualPrice);
            // The discount string is parsed as a double, and only a value above zero shows the
            // offer label; zero or below hides it.
            if (Double.valueOf(classInfo.mDiscount) > 0) {
                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setTextColor(ContextCompat.getColor(context, R.color.color_check_on));
                holder.discountText.setText("限时优惠¥" + classInfo.mDiscount);
            } else {
                holder.discountText.setVisibility(View.GONE);
            }
        }

	}

	// ===================================class viewholder

	public class ClassViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout itemLayout, timeLayout;

		public TextView nameText, priceText, classCountText, discountText,
                oldPriceText, dateText, timeText, signupText;

		public ImageView typeImage;

		public ClassViewHolder(View itemView) {
			super(itemView);

			itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
			nameText = (TextView) itemView.findViewById(R.id.name_text);
			priceText = (TextView) itemView.findViewById(R.id.price_text);
			classCountText = (TextView) itemView.findViewById(R.id.classcount_text);
			discountText = (TextView) itemView.findViewById(R.id.type_discount_text);
			typeImage = (ImageView) itemView.findViewById(R.id.type_view);
			oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
			// setFlags replaces every paint flag, so the next line has to turn anti-aliasing back
			// on.
			oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			oldPriceText.getPaint().setAntiAlias(true);// 抗锯齿
			timeText = (TextView) itemView.findViewById(R.id.time_text);
			dateText = (TextView) itemView.findViewById(R.id.date_text);
			signupText = (TextView) itemView.findViewById(R.id.signup_text);
			timeLayout = (LinearLayout) itemView.findViewById(R.id.time_view);
            
		}
	}

	/**
	 * Holds the class of the row it was made for, and the adapter's own lesson and school objects
	 * go with it.
	 */
	public class SignupClickListener implements View.OnClickListener {

		private ClassInfo classInfo;

		public SignupClickListener(ClassInfo classInfo) {
			this.classInfo = classInfo;
		}

		@Override
		public void onClick(View v) {
			// Taps that come too fast are dropped so the confirm screen does not open twice.
			if (CommonUtils.isFastClick()) {
				return;
			}
			// The listener is set only on the sign-up text, so the other cases do nothing.
			switch (v.getId()) {

			case R.id.signup_text:
				ConfirmSignupClassChargingActivity.start(context, classInfo,
						lessonInfo, schoolInfo);
				break;

			default:
				break;
			}

		}

	}

}
