/*
 * Shows a share sheet whose QQ, Qzone, WeChat and moments entries each dismiss the popup and hand
 * the stored title, description, link and image URL to the matching share helper. QQ and Qzone go
 * straight to QQShareHelper with the IUiListener. The two WeChat targets first fetch the image
 * through Glide, then call WeChatShareHelper with the FlagCallback and a scene constant. All share
 * content is captured in final fields at construction, so a popup always shares what it was built
 * with.
 */
package com.norrorix.work.store.view.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.FlagCallback;
import com.norrorix.work.store.utils.share.QQShareHelper;
import com.norrorix.work.store.utils.share.WeChatShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;

/**
 * Share popup: QQ friends, Qzone, WeChat friends, moments. QQ results go to the IUiListener,
 * WeChat results to the FlagCallback. Without showFriends only the public shares (Qzone,
 * moments) are offered.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final FlagCallback flagCallback;
    private final IUiListener uiListener;
    /**
     * Passed unchanged to the helpers; imgUrl is also the Glide source for the WeChat thumbnail.
     */
    private final String title, desc, link, imgUrl;

    public ShareDialog(Activity activity, FlagCallback flagCallback, IUiListener uiListener, String title,
                       String desc, String link, String imgUrl, boolean showFriends) {
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.flagCallback = flagCallback;
        this.uiListener = uiListener;
        this.title = title;
        this.desc = desc;
        this.link = link;
        this.imgUrl = imgUrl;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the focusable flag passed to super, this lets a touch outside the sheet
        // dismiss it.
        setOutsideTouchable(true);

        View view = getContentView();
        View qqView = view.findViewById(R.id.qq_share_text);
        View wechatView = view.findViewById(R.id.wechat_share_text);
        // GONE rather than INVISIBLE, so without showFriends the remaining entries close up the
        // space.
        qqView.setVisibility(showFriends ? View.VISIBLE : View.GONE);
        wechatView.setVisibility(showFriends ? View.VISIBLE : View.GONE);
        qqView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        view.findViewById(R.id.qzone_share_text).setOnClickListener(this);
        view.findViewById(R.id.moments_share_text).setOnClickListener(this);
        // Cancel has no case of its own in onClick: it falls to the default branch and only gets
        // the dismissal.
        view.findViewById(R.id.share_cancel_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before any share starts, for every entry, cancel included.
        dismiss();
        switch (v.getId()) {
            case R.id.qq_share_text:
                QQShareHelper.getInstance().shareToQQ(activity, title, desc, link, imgUrl, uiListener);
                break;
            case R.id.qzone_share_text:
                QQShareHelper.getInstance().shareToQQZone(activity, title, desc, link, imgUrl, uiListener);
                break;
            case R.id.wechat_share_text:
                // WXSceneSession sends to a WeChat chat and WXSceneTimeline to moments; both take
                // the same fetch-then-share path.
                shareToWeChat(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.moments_share_text:
                shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
                break;
            default:
                break;
        }
    }

    // loads the image for the thumbnail first; shares without one if it cannot be loaded
    private void shareToWeChat(final int scene) {
        // Glide.with(activity) ties the request to the activity's lifecycle, and asBitmap makes
        // the target receive a decoded Bitmap instead of a Drawable.
        Glide.with(activity).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                WeChatShareHelper.getInstance().shareImage(activity, flagCallback, bitmap, title, desc, link, scene);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load still shares, passing a null bitmap to the helper.
                WeChatShareHelper.getInstance().shareImage(activity, flagCallback, null, title, desc, link, scene);
            }
        });
    }
}
