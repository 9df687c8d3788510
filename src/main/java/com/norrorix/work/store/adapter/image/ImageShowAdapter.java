/*
 * Backs a sticky-header image grid whose items come from a list of ImageInfo. Headers group items
 * by their mSection value and show the date and weekday of the image at the header's position. The
 * selection mode is read once from DiyInfo at construction and decides both how getView marks
 * items and how a tap is handled: multi-select against DiyInfo's stored images, single selection
 * held in selectedImage, cover clipping, or no selection overlay. Thumbnails load through
 * ImageLoaderHelper with the same tag-and-callback lookup, and ImageLoader pauses while the grid
 * scrolls or flings.
 */
package com.norrorix.work.store.adapter.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.img.UserClipActivity;
import com.norrorix.work.store.bean.DiyInfo;
import com.norrorix.work.store.bean.ImageInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.DateUtils;
import com.norrorix.work.store.utils.image.ImageLoaderHelper;
import com.norrorix.work.store.utils.image.ImageOptionsFactory;
import com.norrorix.work.store.utils.callback.ImageInfoCallback;
import com.norrorix.work.store.utils.gridviewImg.stickygridheaders.StickyGridHeadersAdapter;
import com.norrorix.work.store.view.imageview.MyImageView_full;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageShowAdapter extends BaseAdapter implements
        StickyGridHeadersAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private GridView gridView;
    private DisplayImageOptions imageOptions;
    private ImageInfoCallback callback;
    /**
     * Fixed for the adapter's lifetime, which keeps a hidden choose overlay consistent across
     * recycled cells.
     */
    private int switchType;
    /**
     * Shared by all cells; each cover's onMeasure overwrites it, and thumbnails requested before
     * any measure get 0 by 0.
     */
    private Point measuredSize = new Point(0, 0);

    /**
     * The single-selection choice, compared by file path in getView and passed to the callback on
     * each tap; null means nothing is selected.
     */
    public ImageInfo selectedImage;

    public ImageShowAdapter(Context context, ImageInfoCallback callback, GridView gridView, ArrayList<ImageInfo> images, String filePath) {
        this.context = context;
        this.callback = callback;
        this.gridView = gridView;
        // The two true arguments pause image loading both during touch scrolling and during
        // flings.
        this.gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        this.images = images;
        this.switchType = DiyInfo.getmSwitchType(this.context);
        imageOptions = ImageOptionsFactory.getInstance().createOptions(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with equal mSection values map to the same header id and so share one header.
        return images.get(position).mSection;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        ImageInfo image = images.get(position);

        // A new cell inflates the layout and stores its holder in the view tag, while a recycled
        // cell reads the holder back, so every visual state below is rewritten on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_show, parent,
                    false);
            holder = new ItemViewHolder();

            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.item_view);
            holder.coverImage = (MyImageView_full) convertView.findViewById(R.id.cover_img);
            holder.coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasure(int width, int height) {
                    measuredSize.set(width, height);
                }
            });
            holder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_img);
            holder.chooseLayout = (RelativeLayout) convertView.findViewById(R.id.choose_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // The mode follows switchType relative to two DiyInfo constants: above
        // CHOOSE_IMG_LINE_LIST is multi-select, below CHOOSE_IMG_LINE_ONE has no overlay, and
        // values in between use single selection.
        if (switchType > DiyInfo.CHOOSE_IMG_LINE_LIST) {
            if (DiyInfo.isExist(image)) {
                // mIsChoose is written back onto the ImageInfo here, and onImageClicked reads it
                // to decide between removing and adding the image.
                image.mIsChoose = 1;
                holder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
                // The color filter is the visible selection mark, and for single selection it is
                // also the state onImageClicked tests. Selected cells must therefore keep it, and
                // unselected ones must clear it.
                holder.coverImage.setColorFilter(Color.parseColor("#77000000"));
            } else {
                image.mIsChoose = 0;
                holder.chooseImage.setImageResource(R.mipmap.ic_null);
                holder.coverImage.setColorFilter(null);
            }
        } else if (switchType < DiyInfo.CHOOSE_IMG_LINE_ONE) {
            holder.chooseLayout.setVisibility(View.GONE);
        } else {
            // Matching by file path rather than identity keeps the mark when the list holds a
            // different ImageInfo object for the same file.
            if (selectedImage != null && image.mFilePath.equals(selectedImage.mFilePath)) {
                holder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
                holder.coverImage.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.chooseImage.setImageResource(R.mipmap.ic_null);
                holder.coverImage.setColorFilter(null);
            }
        }

        loadThumbnail(holder, image);

        // A fresh listener on each call ties the holder to the image it now shows.
        holder.itemLayout.setOnClickListener(new ItemClickListener(holder, image));

        return convertView;
    }

    private void loadThumbnail(ItemViewHolder holder, ImageInfo image) {
        // The tag lets the callback find this cell by path; if the cell was reused for another
        // image, findViewWithTag misses and that bitmap is discarded.
        holder.coverImage.setTag(image.mFilePath);
        Bitmap bitmap = ImageLoaderHelper.getInstance().loadImage(image.mFilePath, measuredSize, imageOptions, new ImageLoaderHelper.LoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap, String imagePath) {
                ImageView imageView = (ImageView)gridView.findViewWithTag(imagePath);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        if (bitmap != null) {
            holder.coverImage.setImageBitmap(bitmap);
        } else {
            holder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        ImageInfo image = images.get(position);

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_item_image_show, parent, false);
            holder.dateText = (TextView) convertView.findViewById(R.id.time_text);
            holder.weekText = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // getDateAndWeek returns a map with date and week keys, built from the image's
        // last-modified value.
        HashMap<String, String> dateAndWeek = DateUtils.getDateAndWeek(image.mLastModified);
        holder.dateText.setText(dateAndWeek.get("date"));
        holder.weekText.setText(dateAndWeek.get("week"));

        return convertView;
    }

    /**
     * ImageView.getColorFilter, used below, is an API 16 method, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private void onImageClicked(ItemViewHolder holder, ImageInfo image) {
        switch (switchType) {
            case DiyInfo.CHOOSE_USER_COVER_IMG:
                UserClipActivity.start(context, image.mFilePath);
                break;
            case DiyInfo.Add_INTRODUCE_IMG:
            case DiyInfo.Add_PICTURE_FRAGMENT_IMG:
            case DiyInfo.Add_HomeWork_Create_Topic:
            case DiyInfo.Add_HomeWork_Create_Answer:
            case DiyInfo.Add_HomeWork_Edit:
                    // A cell without a filter is unselected, so a tap selects it, while a tap on a
                    // marked cell clears the selection. The callback then gets the image or null,
                    // and the redraw clears the mark on whatever was selected before.
                    if (holder.coverImage.getColorFilter() == null) {
                        selectedImage = image;
                    } else {
                        selectedImage = null;
                    }

                    callback.onImageInfo(selectedImage);
                    notifyDataSetChanged();
                break;
            case DiyInfo.CHOOSE_TEACHER_CERTIFICATE:
                // Toggles the image's membership in DiyInfo's stored set, then redraws so getView
                // refreshes the marks and mIsChoose from DiyInfo.isExist.
                if (image.mIsChoose == 1) {
                    DiyInfo.deleteImage(image);
                } else {
                    DiyInfo.addImage(image);
                }
                notifyDataSetChanged();
                break;
        }
    }

    public class HeaderViewHolder {
        public TextView dateText;
        public TextView weekText;
    }

    public class ItemViewHolder {
        public FrameLayout itemLayout;
        public MyImageView_full coverImage;
        public RelativeLayout chooseLayout;
        public ImageView chooseImage;
    }

    private class ItemClickListener implements View.OnClickListener {
        private ItemViewHolder holder;
        private ImageInfo image;

        public ItemClickListener(ItemViewHolder holder, ImageInfo image) {
            this.holder = holder;
            this.image = image;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Fast repeat taps are dropped, and only clicks on the item_view container act.
            if (!CommonUtils.isFastClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        onImageClicked(holder, image);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
