/*
 * Shows the images that ImageRepository.queryImages returns for the dirPath and filePath arguments
 * in a sticky-header grid, grouped by each image's mAddTime value. The list is loaded on an
 * AsyncTask behind a loading animation; groupBySection then numbers the sections and setupAdapter
 * builds an ImageShowAdapter. onAttach hands a Handler to the host ImageShowActivity, and a
 * message with what equal to 1 makes the adapter redraw. Saved state keeps the list, the loaded
 * flag and the grid's scroll state, and a restore regroups the list and builds a new adapter. The
 * adapter gets this fragment as its ImageInfoCallback, which records the reported image in
 * currentImage.
 */
package com.norrorix.work.store.ui.gallery;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.img.ImageShowActivity;
import com.norrorix.work.store.adapter.image.ImageShowAdapter;
import com.norrorix.work.store.bean.ImageInfo;
import com.norrorix.work.store.utils.ImageRepository;
import com.norrorix.work.store.utils.callback.ImageInfoCallback;
import com.norrorix.work.store.utils.gridviewImg.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 图片展示。
 */
public class ImageShowFragment extends Fragment implements ImageInfoCallback{

    private StickyGridHeadersGridView gridView;
    private ImageShowAdapter adapter;
    private RelativeLayout loadView;
    private AnimationDrawable loadAnim;
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * Maps each mAddTime value to its section number. The map is never cleared, so a later
     * grouping on the same instance reuses the numbers it already gave out.
     */
    private Map<String, Integer> sectionByDate = new HashMap<String, Integer>();
    /**
     * The last image reported through onImageInfo.
     */
    public ImageInfo currentImage = null;

    private String dirPath = "";
    private String filePath = null;

    private boolean loaded = false;

    /**
     * Sized sectionCount - 2 in groupBySection, which is one slot fewer than the number of
     * sections.
     */
    private int[] sectionCounts;
    /**
     * The next section number to hand out. Numbering starts at 1, so after n distinct dates this
     * equals n + 1.
     */
    private int sectionCount = 1;

    private View rootView;
    private ImageShowActivity activity;

    public ImageShowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflating with the container and false takes the layout params from the container
            // but does not attach the view, because the fragment manager attaches it.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_show, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageList", images);// 存储列表
        outState.putBoolean("isLoaded", loaded);
        // The scroll state is saved only once initViews has bound the grid.
        if (gridView != null)
            outState.putParcelable("keepPos", gridView.onSaveInstanceState());// 存储滚动位置
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment needs arguments here; calling getString on a null bundle throws.
        readArguments();

        initViews();

        initScrollListener();

        // 初始化UI和数据
        if (savedInstanceState == null) {
            loadImages();
        } else {
            loaded = savedInstanceState.getBoolean("isLoaded");// 获取恢复逻辑

            if (loaded) {
                // A restored list is grouped again and gets a new adapter, as after a load.
                images = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");// 获取列表数据
                groupBySection();
                setupAdapter();
                Parcelable parcelable = savedInstanceState.getParcelable("keepPos");
                if (parcelable != null)
                    gridView.onRestoreInstanceState(parcelable);// 设置滚动位置
            } else {
                loadImages();
            }
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        dirPath = bundle.getString("dirPath");
        filePath = bundle.getString("filePath");
    }

    private void initViews() {
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.grid_view);
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);

        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnim = (AnimationDrawable) loadImg.getDrawable();
    }

    private void initScrollListener() {
        // The two true flags make ImageLoader pause its loading while the grid scrolls and while
        // it flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void loadImages() {
        AsyncTask<Void, Void, ArrayList<ImageInfo>> task = new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
            @Override
            protected void onPreExecute() {
                // 显示loadding
                gridView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                if (!loadAnim.isRunning()) {
                    loadAnim.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                // Runs on a worker thread; the result replaces images in onPostExecute.
                return ImageRepository.getInstance().queryImages(getActivity(), dirPath, filePath);
            }

            @Override
            protected void onPostExecute(ArrayList<ImageInfo> result) {
                // 更新工作数据
                images = result;
                loaded = true;

                // 显示内容
                gridView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
                if (loadAnim.isRunning())
                    loadAnim.stop();

                groupBySection();
                setupAdapter();
            }
        };
        task.execute();
    }

    /**
     * Walks the list and assigns section numbers. For example, dates A, A, B give sections 1, 1, 2
     * and leave sectionCount at 3. The second pass counts runs of the current section and sets
     * mPosition to 1 on every second item of a run. It assumes images of one section are adjacent
     * and that sections appear in increasing order, because the else branch moves cur on by one
     * only. The last run's count is not written to the array.
     */
    private void groupBySection() {
        ListIterator<ImageInfo> iter = images.listIterator();
        while (iter.hasNext()) {
            ImageInfo img = iter.next();
            String date = img.mAddTime;

            // add sections
            if (!sectionByDate.containsKey(date)) {
                img.mSection = sectionCount;
                sectionByDate.put(date, sectionCount);
                sectionCount++;
            } else {
                img.mSection = sectionByDate.get(date);
            }
        }

        // 统计每组数量，并标记组内偶数项
        if (sectionCount >= 2) {
            sectionCounts = new int[sectionCount - 2];
            int cur = 1;
            int count = 0;
            for (int i = 0; i < images.size(); i++) {
                if (cur == images.get(i).mSection) {
                    count++;
                    if (count % 2 == 0) {
                        images.get(i).mPosition = 1;
                    }
                } else {
                    sectionCounts[cur - 1] = count;
                    cur++;
                    count = 1;
                }
            }
        }
    }

 /**
  * A field initialiser, so this Handler binds to the looper of the thread that creates the
  * fragment, and handleMessage runs there.
  */
 private Handler handler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
         switch (msg.what) {
             case 1:
                 // adapter is null until the first setupAdapter, so a message that arrives before
                 // the list is ready is dropped.
                 if (adapter != null)
                     adapter.notifyDataSetChanged();
                 break;
         }
     }
 };


    private void setupAdapter() {
         // The adapter gets this fragment as its callback, along with filePath, and each call
         // replaces the previous adapter.
         adapter = new ImageShowAdapter(getActivity(), this, gridView, images, filePath);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an ImageShowActivity, or this cast throws. Because onAttach runs before
        // onActivityCreated, the handler is registered before any load starts.
        activity = (ImageShowActivity) context;
        activity.setHandler(handler);

    }

    @Override
    public void onImageInfo(ImageInfo imageInfo) {
        // Called through the ImageInfoCallback that was passed to the adapter.
        currentImage = imageInfo;
    }
}
