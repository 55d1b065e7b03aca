/*
 * Unpacks a zip archive into a destination directory on a background thread and reports results to
 * an optional listener. The archive is either a file on disk or an app asset. The constructors fix
 * the source and create the destination up front. doInBackground picks the file or asset path, and
 * onPostExecute turns the returned value into a success or failure callback. A result of -1 means
 * failure; any other value, including 0 from the asset path, counts as success. doUnzipSync runs
 * the file path on the caller's thread instead, and failures are also sent to usage statistics,
 * keyed by archive path or asset name.
 */
package com.meizu.flyme.activeview.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.meizu.flyme.activeview.listener.OnZipExtractListener;
import com.meizu.flyme.activeview.utils.ActiveUsageStatsUtils;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipExtractTask  extends AsyncTask<Void, Integer, Long> {

    private static final String LOG_TAG = "ZipExtractTask";
    /**
     * Set only by the asset constructor; when false, doInBackground takes the file path, which
     * relies on mInput.
     */
    private boolean mFromAssets;
    private String mAssetsFile;
    private File mInput;
    private File mOutput;
    /**
     * Absolute destination path reported on success; the asset path replaces it with the directory
     * FileUtil returns.
     */
    private String mEextractedDir;
    private OnZipExtractListener mListener;
    /**
     * Held weakly so the task does not keep the context alive; if it has been collected, asset
     * extraction returns -1 without any error callback.
     */
    private WeakReference<Context> mContext;

    //extract from file
    public ZipExtractTask(String source, String destination, OnZipExtractListener listener) {
        // Assigned before initOutput so that a directory-creation failure can reach the listener.
        this.mListener = listener;
        this.mInput = new File(source);
        initOutput(destination);
    }

    //extract from assets file
    public ZipExtractTask(Context ctx, String source, String destination, boolean fromAssets, OnZipExtractListener listener) {
        this.mListener = listener;
        if(ctx != null) { //weak reference of context to avoid memory leak
            mContext = new WeakReference<>(ctx);
        }
        this.mFromAssets = fromAssets;
        this.mAssetsFile = source;
        initOutput(destination);
    }

    /**
     * Delegates with a null listener, so only the return value of doUnzipSync reports the outcome.
     */
    public ZipExtractTask(String inputPath, String outputPath)  {
        this(inputPath, outputPath, null);
        LogUtil.i(LOG_TAG, "Extract Destination dir = " + mEextractedDir);
    }

    /**
     * Creates the destination if missing; a mkdirs failure is reported and recorded but
     * construction still continues.
     */
    private void initOutput(String outputPath) {
        this.mOutput = new File(outputPath);
        this.mEextractedDir = mOutput.getAbsolutePath();
        LogUtil.i(LOG_TAG, "Extract mOutput file = " + mOutput.toString());
        if (!mOutput.exists()) {
            if (!mOutput.mkdirs()) {
                recordException("Failed to make directories:" + mOutput.getAbsolutePath());
				if(mListener != null){
					mListener.onExtractError("Failed to make directories:" + mOutput.getAbsolutePath());
				}
            }
        }
    }

	 @Override
    protected Long doInBackground(Void... params) {
		Long result=0L;
		// A task cancelled before it starts drops the listener and returns 0 without touching the
		// archive.
		if(isCancelled() == true) {
			mListener = null;
            return 0L;
        } 
		else{
	        if (mFromAssets) {
	            result =unzipFromAssetsFile();
	        } else {
	            result = unzip();
	        }
		}
        return result;
    }
	
    @Override
    protected void onPostExecute(Long result) {
	if (isCancelled() == true){
		mListener = null;
	} 
	else{
  		if(mListener != null) {
	        // -1 is the only failure value; the deleteZipFile call below does nothing when unzip
	        // already removed the archive, and never applies to assets since mInput is null.
	        if (result != -1L) {
	            mListener.onExtractFinished(1, mEextractedDir);
	            deleteZipFile();
	        } else {
	            mListener.onExtractFinished(0, "Extract File ERROR. File=" + (mInput != null ? mInput.toString() : mAssetsFile));
	        }
	        mListener = null;

        	}
    	}
    }

    private void deleteZipFile() {
        if (mInput == null || !mInput.exists()) {
            return;
        }
        // Clean up the zip file if it already exists.
        if (mInput.delete()) {
            LogUtil.i(LOG_TAG, "Delete file:" + mInput.toString() + " after extracted.");
        } else {
            LogUtil.i(LOG_TAG, "Can't delete file:" + mInput.toString() + " after extracted.");
        }
    }

    /**
     * Runs on the calling thread and returns the extraction directory, or null when unzip gives 0
     * or less.
     */
    public String doUnzipSync(){
        if(unzip() > 0) {
            return mEextractedDir;
        } else {
            return null;
        }
    }

    private long unzip() {
        String tmpDir = null;
		if(mListener != null){
			mListener.onExtractStart(mInput.getAbsolutePath());
		}
        boolean renameFlag = false;
        // currentThreadTimeMillis counts this thread's running time, so the logged UseTime leaves
        // out time spent blocked on I/O.
        long start = SystemClock.currentThreadTimeMillis();
        // Starts at -1 and each entry's copyStream result is added to it, so an archive with no
        // file entries stays at -1 and is reported as a failure.
        long bytesCopied = -1;
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    // The first path segment of the first file entry is taken as the archive's top
                    // folder; entry "pkg/a.png" gives "pkg".
                    if(tmpDir == null && entryName != null) {
                        tmpDir = entryName.split("/")[0];
                        LogUtil.i(LOG_TAG, "Extract temp directory=" + mOutput + "/" + tmpDir);
                    }

                    File destinationFilePath = new File(mOutput, entryName);
                    // Rejects entries whose names resolve outside mOutput, such as "../x"; the
                    // ZipException aborts the whole extraction.
                    if (!isInsideDirectory(mOutput, destinationFilePath)) {
                        throw new ZipException("Entry is outside of the target dir: " + entryName);
                    }
                    //create parent file for the entry, make sure dir exists.
                    if (!destinationFilePath.getParentFile().exists()) {
                        if (destinationFilePath.getParentFile().mkdirs()) {
                            LogUtil.i(LOG_TAG, "Make Destination directory=" + destinationFilePath.getParentFile().getAbsolutePath());
                        } else {
                            LogUtil.i(LOG_TAG, "Can't make destination directory=" + destinationFilePath.getParentFile().getAbsolutePath());
                        }
                    }
                    // Overwrites any existing file with the same name.
                    FileOutputStream fos = new FileOutputStream(destinationFilePath);
                    try {
                        bytesCopied += FileUtil.copyStream(zip.getInputStream(entry), fos);
                    } finally {
                        fos.close();
                    }
                }
            }
            // With output "/sdcard/x" and tmpDir "pkg", "/sdcard/x/pkg" differs from the output
            // path, so its contents are copied up into the output directory and the folder is
            // deleted later.
            String tmpDirPath = mOutput + "/" + tmpDir;
            if(!mEextractedDir.equals(tmpDirPath)) {
                FileUtil.copyFolder(tmpDirPath, mEextractedDir);
                renameFlag = true;
            }
        } catch (ZipException e) {
            // On any error the result is forced back to -1, even if some entries were already
            // written.
            bytesCopied = -1;
			if(mListener != null){	
				mListener.onExtractError("ZipException :" + e.toString());
			}
            recordException(e.toString());	
        } catch (IOException ex) {	
			if(mListener != null){	
				mListener.onExtractError( "Extracted IOException:" + ex.toString());
			}	
            bytesCopied = -1;
            recordException(ex.toString());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex) {
                    LogUtil.e(LOG_TAG, "Extracted IOException:" + ex.toString());
					if(mListener != null){
						mListener.onExtractError( "Extracted IOException:" + ex.toString());
					}
                }
            }

        }
        long end = SystemClock.currentThreadTimeMillis();
        LogUtil.i(LOG_TAG, "Extract file " + mInput + ", UseTime =" + String.valueOf(end - start));
        // Runs only when copyFolder returned normally, after the zip has been closed.
        if(renameFlag) {
            FileUtil.deleteDirectory(mOutput + "/" + tmpDir);
        }

        // The archive is deleted after success and failure alike.
        deleteZipFile();
        return bytesCopied;
    }

    public long unzipFromAssetsFile() {
        InputStream is = null;
        long extractedSize = -1;
        Context ctx = null;
        if(mContext != null) {
            ctx = mContext.get();
        }
        // No error callback is made here, so a listener sees only onExtractFinished with code 0.
        if(ctx == null) {
            return extractedSize;
        }

        try {
            is = ctx.getAssets().open(mAssetsFile);
        } catch (IOException e) {
			if(mListener != null){
				mListener.onExtractError("Extracted IOException:" + e.toString());
			}
            recordException(e.toString());
        }
        try {
            mEextractedDir = FileUtil.unZipFromInputStream(is, mOutput.toString(), false);
            // Success is signalled as 0 rather than a byte count, which onPostExecute accepts
            // because only -1 counts as failure.
            extractedSize = 0;
        } catch (IOException e) {
			if(mListener != null){
				mListener.onExtractError("Extracted IOException:" + e.toString());
			}
            recordException(e.toString());
        }

        return extractedSize;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/outer" from matching the base
        // "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private void recordException(String exception) {
        // Asset tasks have no mInput, so the asset name identifies them instead.
        ActiveUsageStatsUtils.recordException(mInput != null?mInput.toString():mAssetsFile, exception);
    }
}
