/*
 * Binds lesson records to RecyclerView cells showing name, participant count, price and a
 * Glide-loaded cover. The constructor computes one cover size from the screen width. Every holder
 * applies that same LayoutParams instance to its cover layout, so all covers share one size.
 * Tapping a cell opens the lesson detail screen for the bound lesson.
 */
package com.norrorix.work.store.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.lesson.LessonDetailsActivity;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.view.imageview.GlideRoundTransform;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<LessonInfo> lessons = new ArrayList<LessonInfo>();
	private RelativeLayout.LayoutParams itemLayoutParams;
	private int itemWidth;

	public LessonAdapter(Context context, ArrayList<LessonInfo> lessons) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.lessons = lessons;

		//两列显示，封面高度为宽度的2/3
		itemWidth = (CommonUtils.getScreenWidth(this.context) - CommonUtils.dp2px(this.context,20) )/ 2;
		// The width is half of the screen minus a 20dp margin, and the height is two thirds of the
		// width. On a 1080px screen where 20dp is 60px, width is (1080 - 60) / 2 = 510 and height
		// is 510 * 2 / 3 = 340. The screen width is read once here, not on each bind.
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth,itemWidth * 2 / 3);
	}

	public void bindLessonViewHolder(LessonViewHolder viewHolder, int position) {
		
		final LessonInfo info = lessons.get(position);

		viewHolder.nameText.setText(info.mLessonName);
		viewHolder.viewCountText.setText(info.mViewCounts + "人参与");

		// Each branch sets both the old-price visibility and the price text, since recycled
		// holders keep prior values. With showPrice off, every lesson shows the fixed free label.
		// With it on, only a unit price of exactly "0" shows that label, and any other string is
		// shown as-is with the old price visible.
		if (AppConfig.showPrice) {
			if (info.mOrderClassUnitPrice.equals("0")) {
				viewHolder.oldPriceText.setVisibility(View.GONE);
				viewHolder.priceText.setText("免费");
			} else {
				viewHolder.oldPriceText.setVisibility(View.VISIBLE);
				viewHolder.priceText.setText(info.mOrderClassUnitPrice);
			}
		} else {
			viewHolder.oldPriceText.setVisibility(View.GONE);
			viewHolder.priceText.setText("免费");
		}

		Glide.with(context).load(info.mSmallFaceImgPath).into(viewHolder.coverImage);

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Captures the lesson bound here; rebinding a recycled cell installs a new
				// listener.
				LessonDetailsActivity.start(context, info);
			}
		});
	}

	public LessonViewHolder createLessonViewHolder(ViewGroup parent,
			int viewType) {
		View v = inflater.inflate(R.layout.item_homepager_good_lesson, parent,
				false);
		return new LessonViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindLessonViewHolder((LessonViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createLessonViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return lessons.size();
	}

	public class LessonViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout itemLayout;
		public RelativeLayout coverLayout;
		private GlideRoundTransform coverImage;
		public TextView nameText;
		public TextView viewCountText;
		public TextView priceText;
		public TextView oldPriceText;

		public LessonViewHolder(View itemView) {
			super(itemView);

			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
			coverLayout = (RelativeLayout) itemView.findViewById(R.id.cover_view);
			// Applies the width and height computed in the constructor, overriding whatever size
			// the inflated layout declares for the cover container.
			coverLayout.setLayoutParams(itemLayoutParams);
			coverImage = (GlideRoundTransform) itemView.findViewById(R.id.cover_img);
			nameText = (TextView) itemView.findViewById(R.id.name_text);
			viewCountText = (TextView) itemView.findViewById(R.id.viewcount_text);
			priceText = (TextView) itemView.findViewById(R.id.price_text);
			oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
		}
	}
}
