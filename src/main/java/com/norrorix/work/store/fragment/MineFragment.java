/*
 * Shows the signed-in user's avatar and name, and routes taps on the user, works, daily task,
 * wealth and settings rows to their screens. On every visibility change and every resume, an empty
 * message is posted to updateHandler. If a user is logged in, the handler reloads that user from
 * UserDao by the stored id and redraws the header. Taps are dropped when CommonUtils.isFastClick()
 * is true, and any tap while logged out opens the login screen instead.
 */
package com.norrorix.work.store.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.a.user.UserDaliyTaskActivity;
import com.norrorix.work.store.a.user.UserSetActivity;
import com.norrorix.work.store.a.user.UserWealthActivity;
import com.norrorix.work.store.a.work.MyWorkActivity;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.view.imageview.CircleImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private RelativeLayout userLayout;
    private LinearLayout workLayout;
    private LinearLayout missionLayout;
    private LinearLayout wealthLayout;
    private LinearLayout setLayout;

    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * Starts as an empty UserInfo and is replaced by whatever UserDao returns on each update;
     * refreshUserInfo allows for null.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * The message code is not read; posting instead of calling directly defers the reload to a
     * later pass of the main loop, after the visibility or resume call has returned.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtils.isLogin(getContext())) {
                userInfo = UserDao.getInstance(getContext()).getUser(CommonUtils.getUserId(getContext()));
                refreshUserInfo();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root may still be attached to the old container, and a view with a parent
        // cannot be added again, so it is detached first.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_mine, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initParams();

        // Takes the bundle into the inherited savedState only when the system supplies one, so a
        // null bundle does not overwrite an earlier value.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }

        findViews();
        bindListeners();
        lazyLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current user and BaseFragment's isLoaded flag under mUserInfo and mIsLoaded.
        outState.putSerializable("mUserInfo", userInfo);
        outState.putBoolean("mIsLoaded", isLoaded);
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && getActivity() != null && !getActivity().isFinishing() && !isUserVisible) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every visibility change, whether the fragment is being shown or hidden, so the
        // header is reloaded either way.
        updateHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHandler.sendEmptyMessage(1);
    }

    public void initParams() {
    }

    public void findViews() {
        userLayout = (RelativeLayout) rootView.findViewById(R.id.user_view);
        workLayout = (LinearLayout) rootView.findViewById(R.id.work_view);
        missionLayout = (LinearLayout) rootView.findViewById(R.id.mission_view);
        wealthLayout = (LinearLayout) rootView.findViewById(R.id.wealth_view);
        setLayout = (LinearLayout) rootView.findViewById(R.id.set_view);

        avatarView = (CircleImageView) rootView.findViewById(R.id.user_img);
        nameView = (TextView) rootView.findViewById(R.id.name_text);
    }

    public void bindListeners() {
        setLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        missionLayout.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.mAvatarImage)) {
                // The image is loaded from mAvatarImagePath, but only when mAvatarImage is
                // non-empty; otherwise the previous avatar stays, and dontAnimate shows the image
                // without Glide's fade-in.
                Glide.with(this).load(userInfo.mAvatarImagePath).dontAnimate().into(avatarView);
            }
            // The name is set whenever userInfo exists, even if mName is empty.
            nameView.setText(userInfo.mName);
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        // The user row has no case here, so tapping it while logged in does nothing; while logged
        // out it opens the login screen like every other row.
        if (CommonUtils.isLogin(getContext())) {
            switch (v.getId()) {
                case R.id.work_view:
                    MyWorkActivity.start(getContext());
                    break;
                case R.id.mission_view:
                    UserDaliyTaskActivity.start(getContext());
                    break;
                case R.id.wealth_view:
                    UserWealthActivity.start(getContext());
                    break;
                case R.id.set_view:
                    UserSetActivity.start(getContext());
                    break;
            }
        } else {
            LoginsActivity.start(getContext());
        }
    }
}
