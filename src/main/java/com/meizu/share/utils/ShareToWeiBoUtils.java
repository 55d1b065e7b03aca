/*
 * Builds Weibo SDK share requests for an image (as a Bitmap or a file path), plain text or a web
 * page card, and sends them through an IWeiboShareAPI the caller supplies. A single shared
 * instance holds the activity set by setDecorActivity, which every send passes to sendRequest.
 * That activity should therefore be set before sharing and cleared with removeDecorActivity
 * afterwards. Each request carries one object in a new WeiboMultiMessage and a transaction id
 * taken from the current time in milliseconds.
 */
package com.meizu.share.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class ShareToWeiBoUtils {
    public static final String TAG = "MzShare";

    private static Context appContext;
    private static ShareToWeiBoUtils instance;



    public static void initContext (Context context) {
        appContext = context;
    }

    /**
     * Synchronized lazy creation; the static instance keeps whatever activity was last set until
     * it is removed.
     */
    public static synchronized ShareToWeiBoUtils getInstance () {
        if (null == instance) {
            instance = new ShareToWeiBoUtils();
        }
        return instance;
    }

    private ShareToWeiBoUtils () {}

    /**
     * Passed to every sendRequest call; it is null after removeDecorActivity until set again.
     */
    private Activity decorActivity;

    public void setDecorActivity (Activity activity) {
        decorActivity = activity;
    }

    public void removeDecorActivity () {
        decorActivity = null;
    }

    private ImageObject createImageObject (Bitmap bitmap) {
        ImageObject imgObj = new ImageObject();
        imgObj.setImageObject(bitmap);
        return imgObj;
    }

    private ImageObject createImageObjectFromPath (String path) {
        ImageObject imgObj = new ImageObject();
        imgObj.imagePath = path;
        return imgObj;
    }

    private TextObject createTextObject (String text) {
        TextObject textObj = new TextObject();
        textObj.text = text;
        return textObj;
    }

    /**
     * identify gets a new GUID on each call, so two cards with the same fields still carry
     * different identifiers.
     */
    private WebpageObject createWebpageObject (String title, String summary, Bitmap thumb, String url, String text) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = summary;

        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = text;
        return mediaObject;
    }
    /**
     * Takes a Bitmap; the overload below takes a file path and sets imagePath instead.
     */
    public void shareImageToWB (Bitmap bitmap, IWeiboShareAPI weiboShareAPI) {
        Log.d(TAG, "ShareToWeiBoUtils-->shareImageToWB");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = createImageObject(bitmap);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(decorActivity, request);
    }
    public void shareImageToWB (String imagePath, IWeiboShareAPI weiboShareAPI) {
        Log.d(TAG, "ShareToWeiBoUtils-->shareImageToWB");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = createImageObjectFromPath(imagePath);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(decorActivity, request);
    }

    public void shareTextToWB (String text, IWeiboShareAPI weiboShareAPI) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = createTextObject(text);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(decorActivity, request);
    }

    public void shareWebpageToWB (String title, String summary, Bitmap thumb, String url, String text, IWeiboShareAPI weiboShareAPI) {
        Log.d(TAG, "ShareToWeiBoUtils-->shareWebpageToWB");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = createWebpageObject(title, summary, thumb, url, text);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(decorActivity, request);
    }
}
