/*
 * Shows the device's images in a RecyclerView, reading them from ImageRepository on an AsyncTask
 * while a loading animation is shown. onCreateView inflates the root view once and reuses it, and
 * onActivityCreated then binds the views and either starts a load or restores the list, count and
 * loaded flag written by onSaveInstanceState. mImgCursor is shared state: setUserVisibleHint and
 * onActivityResult query it before calling loadImages, and the background step reuses it when it
 * is set. mLastCount records the row count from the last load, so a result for request code 10
 * reloads only when rows were added.
 */
package com.norrorix.work.store.ui.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.work.store.R;
import com.norrorix.work.store.adapter.image.ImageCategoryAdapter;
import com.norrorix.work.store.bean.ImageInfo;
import com.norrorix.work.store.utils.ImageRepository;
import com.norrorix.work.store.view.recyclerview.decoration.GridSpacingDecoration;

import java.util.ArrayList;

/**
 * 图片列表分类
 */

public class ImageListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RelativeLayout mLoadView;
    private AnimationDrawable mLoadAnim;
    /**
     * Each finished load replaces this reference with the repository's list, and the start of each
     * load clears it.
     */
    private ArrayList<ImageInfo> mImgList = new ArrayList<ImageInfo>();
    /**
     * Becomes true when a load finishes and is saved, so a restore can show the saved list instead
     * of loading again.
     */
    private boolean mLoaded = false;
    /**
     * When a caller sets this before loadImages, doInBackground reuses it; when it is null, the
     * background step runs the query itself.
     */
    private Cursor mImgCursor = null;
    /**
     * The cursor's row count at the last load, or 0 when the query returned null; onActivityResult
     * compares new counts against it.
     */
    private int mLastCount;

    private View rootView;

    public ImageListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view is returned on every call, and it is first detached from any old parent
        // because a view can have only one parent and the container adds it again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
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
        outState.putSerializable("imageList", mImgList);
        outState.putBoolean("isLoaded", mLoaded);
        outState.putInt("lastCount", mLastCount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible after the views are set up always re-queries the cursor, and loadImages
        // then runs whenever that query returns non-null, even if the list is already loaded.
        if (isVisibleToUser && mRecyclerView != null) {
            mImgCursor = ImageRepository.getInstance().queryImageCursor(getActivity(), "");
            if (mImgCursor != null)
                loadImages();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();// 初始化param数据

        initViews();// 初始化控件数据

        // The order matters: initViews sets the fields that setupRecyclerView and the load steps
        // use, so they must run after it.
        setupRecyclerView();// 初始化recyclerview数据

        // 初始化UI和数据
        if (savedInstanceState == null) {
            loadImages();
        } else {
            mLoaded = savedInstanceState.getBoolean("isLoaded");// 获取恢复逻辑

            if (mLoaded) {
                // The list, count and flag come back only when the saved flag was true; otherwise
                // the images are read again.
                mImgList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");// 获取recyclerview数据
                mLastCount = savedInstanceState.getInt("lastCount");
                showImageList();// 显示recyclerview列表
            } else {
                loadImages();
            }
        }
    }

    private void initData() {
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mLoadView = (RelativeLayout) rootView.findViewById(R.id.load_view);

        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        // The load_img drawable must be an AnimationDrawable, or this cast throws.
        mLoadAnim = (AnimationDrawable) loadImg.getDrawable();
    }

    private void setupRecyclerView() {
        // The layout manager is not set here; showImageList sets it together with the adapter.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration());
    }

    private void loadImages() {
        AsyncTask<Void, Void, ArrayList<ImageInfo>> task = new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
            // Runs on the main thread before the background step, so it can change views and clear
            // the list.
            @Override
            protected void onPreExecute() {
                // 清空队列
                mImgList.clear();

                // 显示loadding
                mRecyclerView.setVisibility(View.GONE);
                mLoadView.setVisibility(View.VISIBLE);
                if (!mLoadAnim.isRunning()) {
                    mLoadAnim.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                // Runs on a worker thread; the cursor is queried here only when no caller has
                // already set one.
                if (mImgCursor == null)
                    mImgCursor = ImageRepository.getInstance().queryImageCursor(getActivity(), "");

                // A null cursor counts as 0 rows. Later, any non-null query that has rows passes
                // the greater-than check in onActivityResult.
                mLastCount = (mImgCursor == null) ? 0 : mImgCursor.getCount();

                return ImageRepository.getInstance().readImages(getActivity(), mImgCursor);
            }

            // Runs on the main thread with the list that readImages returned.
            @Override
            protected void onPostExecute(ArrayList<ImageInfo> result) {
                // 更新工作数据
                mImgList = result;
                mLoaded = true;

                // 显示内容
                mRecyclerView.setVisibility(View.VISIBLE);
                mLoadView.setVisibility(View.GONE);
                if (mLoadAnim.isRunning())
                    mLoadAnim.stop();

                showImageList();
            }
        };
        task.execute();
    }

    /**
     * Each call builds a new adapter from the current mImgList, so a reload or a restore redraws
     * every row.
     */
    private void showImageList() {
        mRecyclerView.setAdapter(new ImageCategoryAdapter(getActivity(), mRecyclerView, mImgList));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled. For example, with 12 rows at the last load and 13 now,
        // the images are reloaded; with 12 or fewer, nothing happens.
        if (requestCode == 10) {
            mImgCursor = ImageRepository.getInstance().queryImageCursor(getActivity(), "");
            if (mImgCursor != null && mImgCursor.getCount() > mLastCount) {
                loadImages();
            }
        }
    }
}
