/*
 * Shares a book link through a chooser of share targets. shareWebpage fills in a default icon,
 * title and link, and shrinks the icon with createThumbnail and scaleBitmap. It then builds the
 * Weibo API object on a new thread and, back on the main thread, opens the chooser. The chooser
 * callback sends targets 1 to 3 to WeChat with that number as the scene, and target 0 to Weibo as
 * text. Any other app gets a plain-text intent.
 */
package com.meizu.media.ebook.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.meizu.media.ebook.R;
import com.meizu.share.utils.ShareToWeChatUtils;
import com.meizu.share.utils.ShareToWeiBoUtils;
import com.meizu.share.utils.ShareUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EBookShareUtil {
    /**
     * Scales the image so that its longer side is 150 pixels, keeping the aspect ratio. The int
     * cast truncates the shorter side. Example: 600x400 gives scale 4 and height 100, so 150x100.
     * A 400x600 image gives 100x150. A square 300x300 takes the else branch and gives 150x150.
     * Smaller images are scaled up: 75x50 gives scale 0.5, so 150x100.
     */
    private static Bitmap createThumbnail(Bitmap rawBitmap) {
        int bitmapWidth = rawBitmap.getWidth();
        int bitmapHeight = rawBitmap.getHeight();

        final int thumWidth = 150;
        int thumHeight = 0;
        Bitmap thumbnail = null;

        if(bitmapWidth > bitmapHeight) {
            float scale = bitmapWidth/(float)thumWidth;
            thumHeight = (int)(bitmapHeight/scale);
            thumbnail = scaleBitmap(rawBitmap, thumWidth, thumHeight);
        } else {
            float scale = bitmapHeight/(float)thumWidth;
            thumHeight = (int)(bitmapWidth/scale);
            thumbnail = scaleBitmap(rawBitmap, thumHeight, thumWidth);
        }

        return thumbnail;
    }

    /**
     * Builds a new bitmap of about width x height by applying separate x and y scale factors
     * through a Matrix. The filter flag is true, so the pixels are smoothed while scaling.
     */
    private static Bitmap scaleBitmap(Bitmap rawBitmap, int width, int height) {
        //计算缩放比例
        float scaleWidth = (float) width / rawBitmap.getWidth();
        float scaleHeight = (float) height / rawBitmap.getHeight();
        //取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
    }

    /**
     * The Weibo key is passed to WeiboShareSDK.createWeiboAPI, and the WeChat key to each WeChat
     * share call.
     */
    public static final String WB_APP_ID="YOUR_WEIBO_APP_ID";
    public static final String WX_APP_ID="YOUR_WECHAT_APP_ID";

    /**
     * The thumbnail and the defaults are computed on the calling thread. The chooser opens later,
     * on the main thread, after the Weibo API has been created.
     */
    public static void shareWebpage(final String author, final String shareTitle, final String shareLink, final String offerTitle, Bitmap thumb, final Activity activity){
        // With no thumbnail supplied, the app's share_icon drawable is decoded and used instead.
        if (thumb == null){
            thumb = BitmapFactory.decodeResource(activity.getResources(),R.drawable.share_icon);
        }
        // An empty or null title becomes an empty string, so the share text never contains "null"
        // for the title.
        String title = "";

        if (!TextUtils.isEmpty(shareTitle)){
            title = shareTitle;
        }
        final Bitmap thumbBmp = createThumbnail(thumb);
        // An empty or null link falls back to the fixed site address.
        String link = "http://www.ebook.example/";
        if (!TextUtils.isEmpty(shareLink)){
            link = shareLink;
        }

        // Both helpers receive the activity before the async step, so they already hold it when a
        // share target is picked.
        ShareToWeChatUtils.getInstance().setDecorActivity(activity);
        ShareToWeiBoUtils.getInstance().setDecorActivity(activity);
        final String bookLink = link;
        final String bookTitle = title;
        // WeiboShareSDK.createWeiboAPI runs on a fresh thread and emits one value. The observer
        // then runs on the main thread, where the chooser UI is built.
        Observable.create(new ObservableOnSubscribe<IWeiboShareAPI>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<IWeiboShareAPI> e) throws Exception {
                final IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WB_APP_ID);
                e.onNext(mWeiboShareAPI);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IWeiboShareAPI>() {
            @Override
            public void accept(@NonNull IWeiboShareAPI iWeiboShareAPI) throws Exception {
                // The API is kept in a static field shared with EBookUtils. The Weibo branch below
                // reads it from there when the user picks Weibo.
                EBookUtils.mWeiboShareAPI = iWeiboShareAPI;
                EBookUtils.mWeiboShareAPI.registerApp();
                ShareUtils.getInstance().setAppPackageName("com.meizu.media.ebook");
                ShareUtils.getInstance().shareWebpage(activity,"text/plain", new ShareUtils.onShareListener() {
                    @Override
                    public void onCreateShareExtra(int shareTo, int uid) {
                        // the share target number is passed on as the WeChat scene
                        if(shareTo == 1){
                            ShareToWeChatUtils.getInstance().shareWebpageToWeChat(1, bookLink, bookTitle, offerTitle, thumbBmp, WX_APP_ID);
                        }else if(shareTo == 2){
                            ShareToWeChatUtils.getInstance().shareWebpageToWeChat(2, bookLink, bookTitle, offerTitle, thumbBmp, WX_APP_ID);
                        }else if(shareTo == 3){
                            ShareToWeChatUtils.getInstance().shareWebpageToWeChat(3, bookLink, bookTitle, offerTitle, thumbBmp, WX_APP_ID);
                        }else if(shareTo == 0){
                            // The Weibo text is built from the author, the title in book-title
                            // brackets, and the link. A null author appears as "null".
                            String content = "分享一本书：" + author + "的《" + bookTitle + "》" + bookLink;
                            ShareToWeiBoUtils.getInstance().shareTextToWB(content, EBookUtils.mWeiboShareAPI);
                        }
                    }

                    @Override
                    public void onSetupOthersExtra(Intent intent, ResolveInfo resolver) {
                        // Apps outside the known targets get a text/plain intent. Its text adds
                        // the source suffix that the Weibo text does not have.
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TITLE, "分享一本书：");
                        intent.putExtra(Intent.EXTRA_TEXT, "分享一本书："+ author + "的《" + bookTitle + "》 " + bookLink + "（来自我的星河读书）");
                    }
                }, null);
            }
        });
    }
}
