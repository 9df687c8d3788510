/*
 * Registers the app with the WeChat API, builds a web-page message with title, description and an
 * optional 120x120 thumbnail, sends it to the given scene, and reports sendReq's boolean result to
 * the callback at once. A new IWXAPI is created and registered on every share.
 */
package com.norrorix.work.store.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norrorix.work.store.utils.callback.FlagCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page (with the bitmap as its thumbnail) to WeChat; scene 0 friends, 1 moments.
 */
public class WeChatShareHelper {

    private static final String WX_APP_ID = "wx5c8e1f0a2b3d4e6f";
    private static final WeChatShareHelper instance = new WeChatShareHelper();

    public static WeChatShareHelper getInstance() {
        return instance;
    }

    // the callback hears whether the request reached WeChat
    public void shareImage(Activity activity, FlagCallback callback, Bitmap bitmap, String title, String desc,
                           String link, int scene) {
        // The third argument enables signature checking when creating the API object.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(link));
        message.title = title;
        message.description = desc;
        // A null bitmap sends the message without a thumbnail instead of failing.
        if (bitmap != null) {
            // the thumbnail must stay under 32 KB
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the current time in milliseconds gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // scene is passed through unchecked; the caller must pick a value WeChat accepts.
        req.scene = scene;
        callback.onFlag(api.sendReq(req));
    }
}
