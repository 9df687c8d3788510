/*
 * Binds lesson records to RecyclerView rows showing title, type, participant count, a hot badge, a
 * price area and a Glide-loaded cover. onCreateViewHolder inflates one row layout, and the holder
 * caches its child views. onBindViewHolder casts back to that holder type, so the adapter supports
 * a single view type. Tapping a row opens the lesson detail screen for the bound lesson.
 */
package com.norrorix.work.store.adapter.home;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.lesson.LessonDetailsActivity;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class HomeLessonAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<LessonInfo> lessons = new ArrayList<LessonInfo>();

	public HomeLessonAdapter(Context context, ArrayList<LessonInfo> lessons) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.lessons = lessons;
	}

	public void bindLessonViewHolder(HomeLessonViewHolder viewHolder, int position) {
		final LessonInfo lesson = lessons.get(position);
		viewHolder.titleText.setText(lesson.mLessonName);
		viewHolder.typeText.setText("# " + lesson.mTypeName + " #");
		viewHolder.numText.setText(lesson.mViewCounts + "人参与");

		// The test is strictly greater than 100: a lesson with 100 views hides the badge and one
		// with 101 shows it.
		if (lesson.mViewCounts > 100) {
			viewHolder.hotImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hotImage.setVisibility(View.GONE);
		}

		// Both branches set the visibility of all six price views, because a recycled holder keeps
		// whatever state its previous lesson left. mOrderClassMinPrice is compared as a string, so
		// a null value throws NullPointerException. For example, zero demo classes with a minimum
		// price of "45" take the first branch, while one demo class or a minimum price of "0"
		// takes the second.
		if (lesson.mDemoClassNums <= 0 && !lesson.mOrderClassMinPrice.equals("0")) {
			// 有正价无体验：显示金额
			viewHolder.lessonTypeText.setVisibility(View.GONE);
			viewHolder.priceText.setVisibility(View.VISIBLE);
			viewHolder.unitPriceText.setVisibility(View.VISIBLE);
			viewHolder.freePriceText.setVisibility(View.GONE);
			viewHolder.oldPriceText.setVisibility(View.GONE);

			viewHolder.priceText.setText(lesson.mOrderClassUnitPrice);
			viewHolder.typeImage.setVisibility(View.GONE);
		} else {
			// Only in this trial branch does the global AppConfig.showPrice flag decide whether
			// the struck-through demo price shows; the first branch always hides it.
			if (AppConfig.showPrice) {
				viewHolder.oldPriceText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.oldPriceText.setVisibility(View.GONE);
			}

			viewHolder.typeImage.setVisibility(View.VISIBLE);
			viewHolder.typeImage.setImageResource(R.mipmap.ic_lessontype_red);
			viewHolder.lessonTypeText.setText(R.string.jm_lesson_audition_str);
			viewHolder.lessonTypeText.setVisibility(View.VISIBLE);
			viewHolder.priceText.setVisibility(View.GONE);
			viewHolder.unitPriceText.setVisibility(View.GONE);
			viewHolder.freePriceText.setVisibility(View.VISIBLE);
			viewHolder.oldPriceText.setText(lesson.mDemoClassUnitPrice + "元/时");
		}

		Glide.with(context).load(lesson.mSmallFaceImgPath)
				.placeholder(R.mipmap.ic_lesson_normal_background)
				.into(viewHolder.coverImage);
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the final lesson of this bind, and each rebind installs a
				// new one, so a reused row opens the lesson it currently shows.
				LessonDetailsActivity.start(context, lesson);
			}
		});
	}

	public HomeLessonViewHolder createLessonViewHolder(ViewGroup parent,
			int viewType) {
		View v = inflater
				.inflate(R.layout.item_fragment_homepager_lesson, parent, false);
		return new HomeLessonViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindLessonViewHolder((HomeLessonViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createLessonViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return lessons.size();
	}

	/**
	 * Looks up each child view once per inflated row, so binding needs no findViewById calls.
	 */
	public class HomeLessonViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout itemLayout;
		public MyImageView_full coverImage;
		public TextView typeText;
		public TextView titleText;
		public TextView numText;
		public TextView priceText;
		public TextView lessonTypeText;
		public ImageView typeImage;
		public TextView freePriceText;
		public TextView unitPriceText;
		public ImageView hotImage;
		public TextView oldPriceText;

		public HomeLessonViewHolder(View itemView) {
			super(itemView);

			itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
			coverImage = (MyImageView_full) itemView.findViewById(R.id.cover_img);
			typeText = (TextView) itemView.findViewById(R.id.type_text);
			titleText = (TextView) itemView.findViewById(R.id.title_text);
			numText = (TextView) itemView.findViewById(R.id.num_text);
			priceText = (TextView) itemView.findViewById(R.id.price_text);
			lessonTypeText = (TextView) itemView.findViewById(R.id.lessontype_text);
			typeImage = (ImageView) itemView.findViewById(R.id.type_image);
			freePriceText = (TextView) itemView.findViewById(R.id.freeprice_text);
			unitPriceText = (TextView) itemView.findViewById(R.id.unitprice_text);
			hotImage = (ImageView) itemView.findViewById(R.id.hot_img);
			oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
			// setFlags replaces every paint flag with strike-through alone, which drops
			// anti-aliasing, so the next line turns it back on; swapping the two lines would leave
			// the text aliased.
			oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPriceText.getPaint().setAntiAlias(true);
		}
	}
}
