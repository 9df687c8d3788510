/*
 * Lists image folders in a RecyclerView, each with name, file count and a thumbnail from
 * ImageLoaderHelper, and position zero can act as a camera entry. For thumbnails, the cover view
 * is tagged with the file path, and the load callback looks the view up again by that tag. Every
 * holder's cover reports its measured size into one shared Point, which later loads use as the
 * target size. A tap either opens the camera through ImageCategoryActivity or starts
 * ImageShowActivity for the folder's directory.
 */
package com.norrorix.work.store.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.img.ImageCategoryActivity;
import com.norrorix.work.store.a.img.ImageShowActivity;
import com.norrorix.work.store.bean.ImageInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.image.ImageLoaderHelper;
import com.norrorix.work.store.utils.image.ImageOptionsFactory;
import com.norrorix.work.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class ImageCategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Starts at 0 by 0, so loads issued before any cover is measured receive that size; afterwards
     * it holds the size from the most recent onMeasure of any holder.
     */
    private Point measuredSize = new Point(0, 0);
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private DisplayImageOptions imageOptions;

    public ImageCategoryAdapter(Context context, RecyclerView recyclerView, ArrayList<ImageInfo> images) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.images = images;
        this.imageOptions = ImageOptionsFactory.getInstance().createOptions(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public ImageCategoryViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_image_category, parent, false);
        return new ImageCategoryViewHolder(v);
    }

    public void bindFolderViewHolder(ImageCategoryViewHolder viewHolder, int position) {
        ImageInfo info = images.get(position);
        viewHolder.folderNameText.setText(info.mFolderName);

        // The camera entry needs all three conditions: first position, zero files and an empty
        // directory path, so a real folder at position zero still gets a thumbnail.
        // FolderClickListener repeats the same test, so both must change together.
        if (position == 0 && info.mFileCounts == 0 && info.mDirPath.length() == 0) {
            viewHolder.folderCountText.setVisibility(View.GONE);
            viewHolder.coverImage.setImageResource(R.mipmap.ic_take_photo);
        } else {
            viewHolder.folderCountText.setVisibility(View.VISIBLE);
            viewHolder.folderCountText.setText("(" + info.mFileCounts + ")");
            viewHolder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
            loadThumbnail(viewHolder, info);
        }

        viewHolder.itemLayout.setOnClickListener(new FolderClickListener(position));
    }

    private void loadThumbnail(ImageCategoryViewHolder viewHolder, ImageInfo info) {
        // The tag ties the view to the path it currently shows. When the callback runs,
        // findViewWithTag returns null if this holder was rebound to another path, so that bitmap
        // is dropped instead of landing in the wrong cell.
        viewHolder.coverImage.setTag(info.mFilePath);
        Bitmap bitmap = ImageLoaderHelper.getInstance().loadImage(info.mFilePath, measuredSize, imageOptions, new ImageLoaderHelper.LoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap, String imagePath) {
                ImageView imageView = (ImageView) recyclerView.findViewWithTag(imagePath);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // A non-null return is displayed at once; on null the placeholder stays until the callback
        // sets the bitmap.
        if (bitmap != null) {
            viewHolder.coverImage.setImageBitmap(bitmap);
        } else {
            viewHolder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderViewHolder((ImageCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    public class ImageCategoryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public MyImageView_full coverImage;
        public TextView folderNameText;
        public TextView folderCountText;

        public ImageCategoryViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
            coverImage = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasure(int width, int height) {
                    measuredSize.set(width, height);
                }
            });
            folderNameText = (TextView) itemView.findViewById(R.id.foldername_text);
            folderCountText = (TextView) itemView.findViewById(R.id.foldercount_text);
        }
    }

    /**
     * Keeps the position captured at bind time and reads images at that index when tapped, so the
     * list must not change between binding and clicking without a rebind.
     */
    private class FolderClickListener implements View.OnClickListener {
        private int position;

        public FolderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks for which isFastClick returns true are ignored.
            if (!CommonUtils.isFastClick()) {
                ImageInfo image = images.get(position);
                Intent intent = new Intent();
                if (position == 0 && image.mFileCounts == 0 && image.mDirPath.length() == 0) {
                    ImageCategoryActivity.getInstance().openCamera();
                } else {
                    // Passes the folder's directory path under the dirPath extra, then applies the
                    // enter transition from CommonUtils after starting the activity.
                    intent.setClass(context, ImageShowActivity.class);
                    intent.putExtra("dirPath", image.mDirPath);
                    context.startActivity(intent);
                    CommonUtils.playEnterAnimation(context);
                }
            }
        }
    }
}
