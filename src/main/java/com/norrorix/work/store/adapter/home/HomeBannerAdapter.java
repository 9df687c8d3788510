/*
 * Serves banner pages to a ViewPager from a list of page views the caller builds, with the page
 * count taken from the image-info list. instantiateItem attaches the view at a position and
 * returns that same view as the page key. That lets isViewFromObject match pages by identity, and
 * destroyItem detaches the view again by position.
 */
package com.norrorix.work.store.adapter.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.HomepagerImageInfo;

import java.util.ArrayList;

public class HomeBannerAdapter extends PagerAdapter {
	private ArrayList<HomepagerImageInfo> imageInfos = new ArrayList<HomepagerImageInfo>();
	private ArrayList<View> views = new ArrayList<View>();
	private Context context;

	public HomeBannerAdapter(Context context, ArrayList<View> views,
			ArrayList<HomepagerImageInfo> imageInfos) {
		this.context = context;
		this.views = views;
		this.imageInfos = imageInfos;
	}

	@Override
	public int getCount() {
		// The count comes from imageInfos while pages come from views, so views must hold at least
		// as many entries or views.get throws IndexOutOfBoundsException.
		return imageInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		container.addView(views.get(position));
		ImageView coverImage = (ImageView) views.get(position).findViewById(
				R.id.cover_img);

		coverImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return views.get(position);
	}
}
