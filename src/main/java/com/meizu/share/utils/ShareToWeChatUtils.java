/*
 * Wraps the WeChat SDK to send a web page, an image file or a music link to one of three WeChat
 * scenes, and to take WeChat's reply. A single shared instance holds the IWXAPI handle, the app
 * key and whether registration succeeded. Each share method first calls regToWeChat with the
 * caller's key, which builds a new handle from the context set by initContext. It then maps type
 * 1, 2 or 3 to the timeline, session or favorite scene and sends a SendMessageToWX request.
 * Replies come in through onWXResp, which lets the SDK call onResp or onReq.
 */
package com.meizu.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToWeChatUtils implements IWXAPIEventHandler {
    public static final String TAG = "MzShare";

    /**
     * Result of the last registerApp call; false makes the next request try to register again.
     */
    private boolean registered;
    private String appKey;
    private Activity decorActivity;
    private IWXAPI wxApi;

    private static ShareToWeChatUtils instance;

    /**
     * Must be set through initContext before any share call, because regToWeChat passes it to
     * WXAPIFactory.
     */
    private static Context appContext;

    public static void initContext (Context context) {
        appContext = context;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get one instance.
     */
    public static synchronized ShareToWeChatUtils getInstance () {
        if (null == instance) {
            instance = new ShareToWeChatUtils();
        }
        return instance;
    }
    private ShareToWeChatUtils () {

    }

    /**
     * Replaces the handle and key on every call, so the registration state reflects the most
     * recent key.
     */
    private void regToWeChat (String appKey) {
        Log.d(TAG, "ShareToWechatUtils-->regToWeChat and key = " + appKey);
        this.appKey = appKey;
        wxApi = WXAPIFactory.createWXAPI(appContext, this.appKey);
        if (null != wxApi) {
            registered = wxApi.registerApp(this.appKey);
        }
    }

    public void setDecorActivity (Activity activity) {
        decorActivity = activity;
    }

    public void removeDecorActivity () {
        decorActivity = null;
    }

    /**
     * Precondition: regToWeChat has already run, because the first log line dereferences wxApi
     * without a check. A null handle throws NullPointerException. Returns the sendReq result,
     * which the share methods discard.
     */
    public boolean reqToWeChat (int scene, String url, String title, String summary, Bitmap thumb) {
        Log.d(TAG, "isWXAppSupportAPI = " + wxApi.isWXAppSupportAPI());
        Log.d(TAG, "isWXAppInstalled = " + wxApi.isWXAppInstalled());
        Log.d(TAG, "WXAppSupportAPI = " + wxApi.getWXAppSupportAPI());
        Log.d(TAG, "Scene = " + scene);
        Log.d(TAG, "shareUrl = " + url);
        Log.d(TAG, "shareTitle = " + title);
        Log.d(TAG, "sharedesc = " + summary);

        // Registers again only when the last attempt failed.
        registerAppIfNeeded();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        return wxApi.sendReq(req);
    }
    /**
     * Sends an image file by path instead of a web page. The title is also used as the
     * description, and the thumbnail is already-encoded bytes rather than the Bitmap the web page
     * variant takes.
     */
    public boolean reqToWeChat (int scene, String title, String path, byte[] thumb) {
        Log.d(TAG, "isWXAppSupportAPI = " + wxApi.isWXAppSupportAPI());
        Log.d(TAG, "isWXAppInstalled = " + wxApi.isWXAppInstalled());
        Log.d(TAG, "WXAppSupportAPI = " + wxApi.getWXAppSupportAPI());
        Log.d(TAG, "Scene = " + scene);
        Log.d(TAG, "title = " + title);
        Log.d(TAG, "imagePath = " + path);

        registerAppIfNeeded();

        WXImageObject webpage = new WXImageObject();
        webpage.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.thumbData = thumb;
        msg.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        return wxApi.sendReq(req);
    }
    /**
     * The music object is set on an empty message rather than passed to the constructor; the
     * thumbnail is raw bytes.
     */
    public boolean reqMusicToWeChat (int scene, String title, String summary, String mscUrl, byte[] thumbData) {
        Log.d(TAG, "isWXAppSupportAPI = " + wxApi.isWXAppSupportAPI());
        Log.d(TAG, "isWXAppInstalled = " + wxApi.isWXAppInstalled());
        Log.d(TAG, "WXAppSupportAPI = " + wxApi.getWXAppSupportAPI());
        Log.d(TAG, "Scene = " + scene);
        Log.d(TAG, "title = " + title);
        Log.d(TAG, "mscUrl = " + mscUrl);
        Log.d(TAG, "summary = " + summary);

        registerAppIfNeeded();

        WXMusicObject webpage = new WXMusicObject();
        webpage.musicUrl = mscUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = summary;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        return wxApi.sendReq(req);
    }
    public void shareMscToWeChat (int type, String title, String summary, String mscUrl, byte[] thumbData, String appKey) {
        regToWeChat(appKey);
        // Any type other than 1, 2 or 3 still registers the key but sends nothing.
        switch (type) {
            case 1:
                reqMusicToWeChat(SendMessageToWX.Req.WXSceneTimeline, title, summary, mscUrl, thumbData);
                break;
            case 2:
                reqMusicToWeChat(SendMessageToWX.Req.WXSceneSession, title, summary, mscUrl, thumbData);
                break;
            case 3:
                reqMusicToWeChat(SendMessageToWX.Req.WXSceneFavorite, title, summary, mscUrl, thumbData);
                break;
            default:
                break;
        }
    }
    public void shareWebpageToWeChat (int type, String shareUrl, String shareTitle, String shareDesc, Bitmap thumb, String appKey) {
        regToWeChat(appKey);
        switch (type) {
            case 1:
                reqToWeChat(SendMessageToWX.Req.WXSceneTimeline, shareUrl, shareTitle, shareDesc, thumb);
                break;
            case 2:
                reqToWeChat(SendMessageToWX.Req.WXSceneSession, shareUrl, shareTitle, shareDesc, thumb);
                break;
            case 3:
                reqToWeChat(SendMessageToWX.Req.WXSceneFavorite, shareUrl, shareTitle, shareDesc, thumb);
                break;
            default:
                break;
        }
    }

    public void sharePicToWeChat (int type, String title, String path, byte[] thumb, String appKey) {
        regToWeChat(appKey);
        switch (type) {
            case 1:
                reqToWeChat(SendMessageToWX.Req.WXSceneTimeline, title, path, thumb);
                break;
            case 2:
                reqToWeChat(SendMessageToWX.Req.WXSceneSession, title, path, thumb);
                break;
            case 3:
                reqToWeChat(SendMessageToWX.Req.WXSceneFavorite, title, path, thumb);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while no handle exists; only regToWeChat creates one.
     */
    private void registerAppIfNeeded () {
        if (!registered && null != wxApi) {
            registered = wxApi.registerApp(appKey);
        }
    }

    public IWXAPI getWxApi () {
        return wxApi;
    }

    @Override
    public void onResp (BaseResp baseResp) {
        Log.d(TAG, "ShareToWeChatUtils-->onResp..");

        // Each outcome is only logged; no result reaches the caller or the share listener.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(TAG, "ShareToWeChatUtils.onResp-->Denied");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "ShareToWeChatUtils.onResp-->Cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "ShareToWeChatUtils.onResp-->OK");
                break;
            default:
                Log.d(TAG, "ShareToWeChatUtils.onResp-->Unkown");
                break;
        }
    }

    @Override
    public void onReq (BaseReq baseReq) {
        Log.d(TAG, "ShareToWeChatUtils-->onReq");
    }

    /**
     * Hands the intent to the SDK with this object as handler. The intent is dropped if no handle
     * has been created yet.
     */
    public void onWXResp (Intent intent) {
        Log.d(TAG, "ShareToWeChatUtils-->onWXResp");
        if (null != getWxApi()) {
            getWxApi().handleIntent(intent, this);
        }
    }
}
