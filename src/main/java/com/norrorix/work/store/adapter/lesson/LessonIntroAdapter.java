/*
 * Binds introduction items to one row layout that holds both a text view and an image view,
 * showing only the view that fits each item. Text items fill the text view. Image items get a
 * height that keeps their own proportions at a fixed display width, then load through Glide.
 */
package com.norrorix.work.store.adapter.lesson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.IntroduceInfo;
import com.norrorix.work.store.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 课程简介：文字段落或按原比例显示的图片
 */
public class LessonIntroAdapter extends RecyclerView.Adapter<LessonIntroAdapter.IntroViewHolder> {
    private Context context;
    private ArrayList<IntroduceInfo> intros;
    /**
     * Fixed at construction; every image row uses it as its display width.
     */
    private int imageWidth;

    // recyclerView and mode (0: show only) are not needed for showing
    public LessonIntroAdapter(Context context, RecyclerView recyclerView, ArrayList<IntroduceInfo> intros, int mode) {
        this.context = context;
        this.intros = intros;
        // item_introduce has 15dp padding on each side
        this.imageWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dp2px(context, 30);
    }

    @Override
    public IntroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroViewHolder(LayoutInflater.from(context).inflate(R.layout.item_introduce, parent, false));
    }

    @Override
    public void onBindViewHolder(IntroViewHolder holder, int position) {
        IntroduceInfo info = intros.get(position);
        // Both views are set on every bind, because a recycled row may come from an item of the
        // other kind.
        holder.contentText.setVisibility(info.mIsImage ? View.GONE : View.VISIBLE);
        holder.contentImage.setVisibility(info.mIsImage ? View.VISIBLE : View.GONE);
        if (info.mIsImage) {
            // Keeps the source ratio: with imageWidth 1020, mImgWidth 800 and mImgHeight 600 the
            // height is 612000 / 800 = 765. Math.max turns a zero width into 1, which avoids
            // division by zero. Multiplying first limits the precision lost to integer division.
            holder.contentImage.getLayoutParams().height = imageWidth * info.mImgHeight / Math.max(1, info.mImgWidth);
            Glide.with(context).load(info.mImagePath).into(holder.contentImage);
        } else {
            holder.contentText.setText(info.mContent);
        }
    }

    @Override
    public int getItemCount() {
        return intros.size();
    }

    public static class IntroViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ImageView contentImage;

        public IntroViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
            contentImage = (ImageView) itemView.findViewById(R.id.content_img);
        }
    }
}
