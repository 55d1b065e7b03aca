/*
 * requestPickImage checks the storage permissions and then either opens the gallery picker or asks
 * for them. The forwarded permission and activity results lead back to the picker and then to
 * handleImage. On an IO thread, handleImage resolves the picked URI to a file path, decodes a
 * scaled bitmap, writes it as a low-quality JPEG to a fixed temp file and starts the upload. The
 * upload's outcome sets uploadSuccess and encodedUrl and is passed to UploadCallback.
 * Subscriptions are held either by a BaseActivity host or by a local CompositeDisposable.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Picks a media-store image, writes a JPEG copy to the external cache and uploads it. The host
 * must forward onRequestPermissionsResult and onActivityResult, and call release.
 */
public class ImageUploadHelper {

    /**
     * These codes tell this helper's picker result and permission result apart from others the
     * host receives. The host must pass them back unchanged.
     */
    private static final int REQUEST_CODE = 10001;
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 10002;
    /** The longer side, in pixels, that a picked image is decoded down to (see decodeImage). */
    private static final int MAX_IMAGE_SIDE = 1920;
    /**
     * Path of the original picked file, set when an upload starts.
     */
    private String imagePath;
    /**
     * The value returned by a successful upload, URL-encoded as UTF-8.
     */
    private String encodedUrl;
    private UploadCallback callback;
    /**
     * Carries the upload result from the result handler to the completion action, which reports
     * it.
     */
    private boolean uploadSuccess;
    private Activity activity;
    private Fragment fragment;
    private CompositeDisposable disposables;

    private LoadingDialog loadingDialog;

    public ImageUploadHelper(Activity activity) {
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(this.activity);
        disposables = new CompositeDisposable();
    }

    public ImageUploadHelper(Fragment fragment) {
        // The host activity is taken at construction and used for the dialog, the permission
        // checks and the content resolver. The fragment is kept so that picker results are
        // delivered to it.
        this(fragment.getActivity());
        this.fragment = fragment;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public String getEncodedUrl() {
        return encodedUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void requestPickImage() {
        // Both storage permissions must be held. If either is missing, both are requested
        // together.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchPicker();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order of the request. A denial, or an empty array from a cancelled request,
                // shows a toast instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d("user granted permission");
                    launchPicker();

                } else {
                    Logger.d("user deny permission");
                    ToastUtil.showShort("未获取图片读取权限,请先至手机管家允许追更小说应用读取手机存储权限");
                }
                break;
        }
    }

    private void launchPicker() {
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Starting the picker from the fragment routes the result to the fragment's
        // onActivityResult, which must then forward it here.
        if (fragment != null) {
            fragment.startActivityForResult(intentToPickPic, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intentToPickPic, REQUEST_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("ImageUploadHelper", "ImageUploadHelper---onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "]");
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            handleImage(selectedImageUri);
        }
    }

    /**
     * Runs the same lookup, decode and JPEG write as handleImage, but lazily on an IO thread and
     * without uploading, and emits the temp file.
     */
    public Observable<File> loadPickedFile(final Intent data) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = activity.getContentResolver().
                        query(selectedImageUri, filePathColumn, null, null, null);
                // The file path comes from the media store's DATA column in the first row.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imageFilePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap selectedImage = decodeImage(imageFilePath);

                File tempImage;
                File fileDir = activity.getExternalCacheDir();
                if (fileDir == null) {
                    throw new Exception("externalFileDir == null");
                }
                File imageDir = new File(fileDir, "tempImage");
                if (!imageDir.exists() && !imageDir.mkdirs()) {
                    throw new Exception("tempImage fileDir exception");
                }
                // The file name is fixed, so each pick overwrites the previous temp image.
                tempImage = new File(imageDir, "image.jpg");

                // Quality 10 on the 0–100 scale of Bitmap.compress gives a small file at the cost
                // of image quality.
                compressBitmap(selectedImage, tempImage, 10);

                return tempImage;
            }
        }).subscribeOn(Schedulers.io());
    }

    private void handleImage(final Uri selectedImageUri) {
        Logger.d("ImageUploadHelper", "ImageUploadHelper --- handleImage()");
        showProgress(R.string.zx_loading_update_img);
        // just(true) only starts the chain. subscribeOn moves the whole map, including the
        // blocking query, decode and write, onto an IO thread.
        addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = activity.getContentResolver().
                                query(selectedImageUri, filePathColumn, null, null, null);
                        String imageFilePath;
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imageFilePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        Bitmap selectedImage = decodeImage(imageFilePath);


                        File fileDir = activity.getExternalCacheDir();
                        if (fileDir == null) {
                            throw new Exception("externalFileDir == null");
                        }
                        File imageDir = new File(fileDir, "tempImage");
                        if (!imageDir.exists() && !imageDir.mkdirs()) {
                            throw new Exception("tempImage fileDir exception");
                        }
                        File tempImage = new File(imageDir, "image.jpg");

                        compressBitmap(selectedImage, tempImage, 10);

                        // Starts the upload as a separate subscription. The loading dialog stays
                        // up until the upload's own handlers close it, because this chain's
                        // success handler only logs.
                        uploadImage(tempImage, imageFilePath);
                        return imageFilePath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String imageFilePath) throws Exception {
                        Logger.d("feedback picture path : " + imageFilePath);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e("feedback image exception : " + e.toString());
                        dismissLoading();
                        ToastUtil.showShort(activity.getResources()
                                .getString(R.string.zx_feedback_image_exception));
                    }
                }));

    }

    /**
     * Decodes the image at 1/n of its size, n being its longer side over MAX_IMAGE_SIDE rounded up,
     * so that a large camera photo is not decoded whole: its longer side comes to MAX_IMAGE_SIDE
     * at most (under twice that where the decoder takes n down to a power of two).
     */
    private static Bitmap decodeImage(String imageFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        // Example: a 4000×3000 photo gives (4000 + 1919) / 1920 = 3, and the decoder may use 2,
        // which yields 2000×1500. An 800-pixel image gives 1, so it is decoded at full size.
        options.inSampleSize = (Math.max(options.outWidth, options.outHeight) + MAX_IMAGE_SIDE - 1) / MAX_IMAGE_SIDE;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFilePath, options);
    }

    /**
     * The JPEG is encoded straight into the file. Write errors are logged and rethrown to the
     * caller.
     */
    private void compressBitmap(Bitmap image, File file, int quality) {
        FileOutputStream fos = null;
        try {
            // The stream is closed in finally whether the encoding succeeds or fails.
            fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (Exception e) {
            Logger.e("qualityCompressBitmap : " + e.toString());
            throw new RuntimeException(e);
        } finally {
            IOUtil.close(fos);
        }
    }

    /**
     * 上传图片
     *
     * @param file      压缩后的图片
     * @param imagePath 原图
     */
    private void uploadImage(final File file, String imagePath) {
        // The path is recorded before the request is sent, so getImagePath reflects the latest
        // attempt even if it fails.
        this.imagePath = imagePath;
        addDisposable(FeedbackManager.getInstance().uploadImage(file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<String>>() {
                    @Override
                    public void accept(HttpResultBean<String> result) throws Exception {
                        Logger.d("ImageUploadHelper", "uploadImage: " + result.getValue() + "\n" + result.getCode());
                        uploadSuccess = result.isSuccess();
                        if (uploadSuccess) {
                            // encodedUrl changes only when a result reports success.
                            encodedUrl = URLEncoder.encode(result.getValue(), "UTF-8");
                        }
                        // The temp file is deleted on both the result path and the error path.
                        IOUtil.delete(file);
                        dismissLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("ImageUploadHelper", "feedback upload exception " + throwable.toString());
                        IOUtil.delete(file);
                        dismissLoading();
                        // The completion action does not run after an error, so this path reports
                        // false itself.
                        uploadSuccess = false;
                        if (callback != null) {
                            callback.onUploadFinished(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("ImageUploadHelper", "onComplete ===> image upload");
                        // The callback is called from the completion action, and from the error
                        // path with false.
                        if (callback != null) {
                            callback.onUploadFinished(uploadSuccess);
                        }
                    }
                }));
    }

    private void showProgress(int res) {
        if (loadingDialog != null) {
            loadingDialog.show(res);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void addDisposable(Disposable disposable) {
        // A BaseActivity host takes ownership of the subscription. Otherwise it goes to the local
        // set that release disposes.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addDisposable(disposable);
        } else {
            disposables.add(disposable);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
    }

    public void release() {
        activity = null;
        // The dialog is dismissed before the reference is cleared, so an open dialog is still
        // closed.
        dismissLoading();
        loadingDialog = null;
        callback = null;
        // Disposing the local set stops its pending subscriptions. Subscriptions handed to a
        // BaseActivity host are left to that host.
        disposables.dispose();
    }

    public interface UploadCallback {
        void onUploadFinished(boolean success);
    }
}
