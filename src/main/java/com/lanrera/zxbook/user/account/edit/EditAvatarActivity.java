/*
 * Lets the user choose a gallery image or take a photo, crops it to a square, uploads it as the
 * account avatar and then finishes with a result for the caller. The launch type read in onCreate
 * picks the gallery or the camera. Each external activity reports back through onActivityResult,
 * which sends PICK and CAMERA results into the crop step and the CROP result into the upload.
 * Images move between apps as FileProvider URIs for temp files in the external cache dir;
 * createTempFile records each path so onDestroy can delete them and dispose the pending upload.
 */
package com.lanrera.zxbook.user.account.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class EditAvatarActivity extends AppCompatActivity {
    private static final String TAG = "EditAvatarActivity";
    /**
     * Request codes that let onActivityResult tell the three external activities apart.
     */
    private static final int PICK = 1001;
    private static final int CROP = 1002;
    private static final int CAMERA = 1003;

    ImageUploadHelper photoPicker;
    /**
     * When true, the crop activity writes into cropOutputFile through EXTRA_OUTPUT; when false it
     * is asked to return the bitmap in the result's "data" extra instead.
     */
    boolean useCropper = true;
    /**
     * Path the camera writes to, set in startCamera and read back when the CAMERA result arrives.
     */
    private File cameraFile;
    private File cropOutputFile;
    /**
     * Launch type from the "type" extra: 0 opens the gallery, 1 opens the camera, and any other
     * value finishes at once.
     */
    int pickType = 0;
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    List<File> tempFiles = new ArrayList<>();

    /**
     * The caller gets RESULT_OK with a copy of the crop result intent under requestCode, or
     * RESULT_CANCELED on cancel or failure.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, EditAvatarActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private void readPickType(Intent intent) {
        pickType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPickType(getIntent());
        photoPicker = new ImageUploadHelper(this);
        if (pickType == 0) {
            startPick();
        } else if (pickType == 1) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = createTempFile();
        // A content URI from FileProvider, not a file path, is given as EXTRA_OUTPUT so that
        // another app can write to this app's file.
        Uri cameraUri = getUriForPath(cameraFile.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        grantIntentPermission(intent, cameraUri);
        startActivityForResult(intent, CAMERA);
    }

    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        grantIntentPermission(intent, null);
        startActivityForResult(intent, PICK);
    }

    /**
     * Only system activities are queried. When exactly one matches, the intent is pinned to that
     * package and, if a URI is given, that package gets read and write access to it. With zero or
     * several matches the intent stays open and no grant is made.
     */
    private void grantIntentPermission(Intent intent, @Nullable Uri cameraUri) {
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
        if (resolveInfoList.size() == 1) {
            String packageName = resolveInfoList.get(0).activityInfo.packageName;
            intent.setPackage(packageName);
            if (cameraUri != null) {
                grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + (data == null ? "null" : data.toUri(Intent.URI_INTENT_SCHEME)) + "]");
        // A cancel from any of the three steps ends the screen without calling setResult, so the
        // caller sees the default RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        switch (requestCode) {
            case PICK:
                onSelectPhotoResult(resultCode, data);
                break;
            case CAMERA:
                handleCameraResult(data);
                break;
            case CROP:
                handleCropResult(data);
                break;
            default:
                break;
        }
    }

    private void handleCameraResult(Intent data) {
        Logger.i(TAG, "onCamare: " + (data == null ? "null" : data.toUri(Intent.URI_INTENT_SCHEME)));
        // The camera writes to EXTRA_OUTPUT, so a null data intent is taken as a finished capture
        // and cameraFile goes on to cropping; a non-null intent finishes without uploading.
        if (data == null) {
            cropSelectedFile(cameraFile);
        } else {
            finish();
        }
    }

    //裁剪
    private void cropPhoto(Uri uri) {
        // Requests a 1:1 crop scaled to 192x192 pixels.
        int dimen = 192;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", dimen);
        intent.putExtra("outputY", dimen);
        intent.putExtra("scale", true);
        // The bitmap is returned inline only when no output file is used.
        intent.putExtra("return-data", !useCropper);
        if (useCropper) {
            cropOutputFile = createTempFile();
            Uri propertyUri = getUriForPath(cropOutputFile.getPath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, propertyUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            Logger.i(TAG, "cropPhoto: outputFile: " + propertyUri);
            grantIntentPermission(intent, propertyUri);
        }
        // These flags let the crop activity read the source URI that was set as the intent's data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CROP);
    }

    private void handleCropResult(@Nullable Intent data) {
        // With the cropper the image is in cropOutputFile, so a null data intent is allowed there.
        // A length of 0, which File.length also gives for a missing file, counts as a failed crop.
        if (data == null && !useCropper) {
            finishWithFailure();
            return;
        }
        if (useCropper) {
            if (cropOutputFile.length() == 0) {
                finishWithFailure();
                return;
            }
            // An empty Intent stands in for a null result so that finishWithResult always has an
            // intent to copy.
            uploadAvatar(data != null ? data : new Intent(), cropOutputFile);
        } else {
            // Without the cropper, the returned bitmap is written to a new temp PNG by saveBitmap
            // before upload.
            Bitmap bitmap = data.getExtras().getParcelable("data");
            if (bitmap == null) {
                finishWithFailure();
                return;
            }
            Logger.i(TAG, "onCropReturn: " + bitmap.getHeight() + "" + bitmap.getHeight());
            uploadAvatar(data, saveBitmap(bitmap));
        }
    }

    /**
     * Decodes only the bounds (no pixel memory) and takes the longer side. If the file is over
     * 1,000,000 bytes it is re-encoded at a sample of longer side / 256, then, if still too big,
     * at longer side / 192. Example: a 4000x3000 image gives 4000 / 256 = 15 on the first pass.
     * The second pass still divides the original size, but it checks the new file length.
     */
    private void compressIfTooLarge(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        Logger.d(TAG, "checkImg: size: " + options.outWidth + "" + options.outHeight + ", length: " + file.length());

        int width = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;

        if (file.length() > 1000000L) {
            compressImage(file, width, 256);
        }
        if (file.length() > 1000000L) {
            compressImage(file, width, 192);
        }
    }

    private void compressImage(File file, int width, int dimen) {
        BitmapFactory.Options compressOptions = new BitmapFactory.Options();
        // Integer division, so any side shorter than dimen gives 0 here.
        compressOptions.inSampleSize = width / dimen;
        Logger.d(TAG, "compressImg: " + compressOptions.inSampleSize);
        Bitmap smallImg = BitmapFactory.decodeFile(file.getPath(), compressOptions);

        FileOutputStream fos = null;
        try {
            // The subsampled bitmap is already fully in memory, so truncating the same file for
            // the new PNG does not disturb the decode.
            fos = new FileOutputStream(file);
            smallImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(fos);
        }
        // Re-reads the bounds only to log the new size and byte length.
        BitmapFactory.Options checkOptions = new BitmapFactory.Options();
        checkOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), checkOptions);
        Logger.d(TAG, "checkImg: size: " + checkOptions.outWidth + "" + checkOptions.outHeight + ", length: " + file.length());
    }

    private void uploadAvatar(@NonNull Intent data, File returnedFile) {
        uploadImage(returnedFile, result -> {
            if (result) {
                finishWithResult(data);
            }else {
                finishWithFailure();
            }
        });
    }

    private void finishWithResult(@NonNull Intent data) {
        // The crop result intent is copied into the activity result for the caller.
        setResult(android.app.Activity.RESULT_OK, new Intent(data));
        trackResult(true);
        finish();
    }

    private void trackResult(boolean result) {
        // Sends the "edit_avatar" event with result "true" or "false".
        StatTracker2.trackEvent("edit_avatar",null, Collections.singletonMap("result",String.valueOf(result)));
    }

    private void finishWithFailure() {
        setResult(RESULT_CANCELED);
        trackResult(false);
        ToastUtil.showShort("");
        finish();
    }

    private String uploadImage(File file, ResultCallback callback) {
        // Compression runs in fromCallable on the io scheduler, because subscribeOn governs that
        // source. The image is then uploaded through FeedbackManager. map then calls updateAvatar
        // synchronously with the string the upload returned.
        Disposable disposable = Observable.fromCallable(() -> {
            compressIfTooLarge(file);
            return file;
        }).flatMap((Function<File, ObservableSource<? extends HttpResultBean<String>>>) f -> FeedbackManager.getInstance().uploadImage(f)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(stringHttpResultBean -> {
            // Success needs both calls to succeed and a non-empty upload value. Only then is the
            // cached current user's icon replaced and saved back to UserManager. The result is the
            // server's boolean, and every other path yields false.
            if (stringHttpResultBean != null && stringHttpResultBean.isSuccess() && !TextUtils.isEmpty(stringHttpResultBean.getValue())) {
                HttpResultBean<Boolean> resultBean = ApiServiceFactory.getInstance().create(UserService.class).updateAvatar(Config.FUSER_HOST.getValue(), stringHttpResultBean.getValue());
                if (resultBean != null && resultBean.isSuccess() && resultBean.getValue() != null) {
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        currentUser.icon = stringHttpResultBean.getValue();
                        UserManager.getInstance().setCurrentUser(currentUser);
                    }
                    return resultBean.getValue();
                }
            }
            return false;
        })
                .compose(new LoadingDialogTransformer(() -> new LoadingDialog(EditAvatarActivity.this, "正在上传头像")))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) e -> {
                    Logger.e(TAG, "uploadImg: fail", e);
                    callback.onResult(false);
                }).doOnNext((Consumer<Boolean>) callback::onResult).subscribe(result -> { }, e -> { });
        // Kept so onDestroy can cancel an upload that is still running.
        disposables.add(disposable);
        return null;
    }

    /**
     * Copies the picked content URI into this app's own temp file, so the crop step gets a
     * FileProvider URI that this app can grant. Any exception, such as a null URI or a failed open
     * or copy, ends in finishWithFailure. The descriptor is closed in finally either way.
     */
    private void onSelectPhotoResult(int resultCode, @Nullable Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            finishWithFailure();
            return;
        }
        try {
            Uri uri = data.getData();
            ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
            try {
                File tempFile = createTempFile();
                if (tempFile != null) {
                    IOUtil.copy(new FileInputStream(fd.getFileDescriptor()), new FileOutputStream(tempFile));
                } else {
                    finishWithFailure();
                    return;
                }
                cropSelectedFile(tempFile);
            } finally {
                if (fd != null) {
                    fd.close();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onSelectPhotoReturn: ", e);
            finishWithFailure();
        }
    }

    private void cropSelectedFile(File tempFile) {
        Uri tempUri = getUriForPath(tempFile.getPath());
        Logger.i(TAG, "select: " + tempUri);
        cropPhoto(tempUri);
    }

    private Uri getUriForPath(String path) {
        // The authority is the package name plus ".fileprovider". FileProvider throws
        // IllegalArgumentException for paths outside its configured roots.
        return FileProvider.getUriForFile(EditAvatarActivity.this, getPackageName() + ".fileprovider", new File(path));
    }


    /**
     * Returns null if the file cannot be opened for writing.
     */
    private File saveBitmap(Bitmap bitmap) {
        File file = createTempFile();
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return file;
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "saveBitmap: ", e);
        } finally {
            IOUtil.close(fos);
        }
        return null;
    }

    @Nullable
    private File createTempFile() {
        File cacheDir = getExternalCacheDir();
        // A random UUID name keeps files apart. Only the path is built here; the file appears on
        // disk when something writes to it.
        File tempFile = new File(cacheDir, "tmp_avatar_" + UUID.randomUUID().toString() + ".png");
        tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first keeps upload callbacks off a destroyed activity; then every recorded
        // temp path is deleted, and delete results are ignored.
        disposables.dispose();
        for (File file : tempFiles) {
            file.delete();
        }
    }

    /**
     * Called on the main thread with the final upload outcome.
     */
    public interface ResultCallback {
        void onResult(boolean uploadResult);
    }
}
