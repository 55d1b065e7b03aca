/*
 * Loads EPUB books through a shared native wrapper and installs the resulting text model into the
 * reader; readMetaInfo does nothing. readModel picks the book type from whether the book has a
 * content-provider id. For protected books it reads a certificate file, derives a key from it and
 * registers that key with the native layer before the file is opened. It then builds a
 * DangEPubModel from the struct handler, attaches it to the NativeBookModel, loads it and
 * publishes its link chapters. For protected books a background thread then checks the file; on
 * failure it cancels parsing, tells the activity and deletes the book and certificate.
 */
package com.meizu.media.ebook.dangdang.formate.epub;

import android.text.TextUtils;

import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.reader.dread.jni.DrmWrapUtil;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.util.Constant;
import com.meizu.media.ebook.util.LogUtils;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.FileInputStream;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.bookmodel.NativeBookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;

public class DangEPubPlugin extends NativeFormatPlugin {
    /**
     * Type for books with no content-provider id.
     */
    public static final int BOOKTYPE_THIRD_EPUB = 1;
    /**
     * Type for books with a content-provider id, which need a certificate key before opening.
     */
    public static final int BOOKTYPE_DD_DRM_EPUB = 2;
    private String cpBookId;
    private int bookType = BOOKTYPE_THIRD_EPUB;
    private DangEPubModel bookTextModel;
    EpubWrap epubWrap;
    private BookStructHandler structHandler;


    /**
     * Static, so it is shared across instances; each readModel overwrites it, and the checker
     * thread compares against it to notice a newer load.
     */
    private static long loadTime ;
    @DebugLog
    public DangEPubPlugin() {
        super("ePub");
        LogUtils.d("初始化插件");
        epubWrap = EpubWrap.getInstance();
    }

    /**
     * Metadata is left untouched; all loading happens in readModel.
     */
    @Override
    public synchronized void readMetaInfo(final Book book) throws BookReadingException {
    }

    @Override
    public synchronized void readModel(BookModel model) throws BookReadingException {

        // Stamped first so any earlier checker thread still running sees that a new load has
        // begun.
        loadTime = System.currentTimeMillis();
        FBReaderApp.Instance().getTextView().setViewState(FBViewState.LOADING);
        model.Book.File.setCached(true);
        cpBookId = model.Book.getCpBookId();
        String path = model.Book.File.getPath();
        // A null or empty id gives BOOKTYPE_THIRD_EPUB (1); any other id gives
        // BOOKTYPE_DD_DRM_EPUB (2).
        bookType = TextUtils.isEmpty(cpBookId) ? BOOKTYPE_THIRD_EPUB : BOOKTYPE_DD_DRM_EPUB;
        structHandler = new BookStructHandler();
        String certFilePath = null;
        if (bookType == BOOKTYPE_DD_DRM_EPUB) {
            Book book = model.Book;
            String certDir = Constant.getDangBookCertDir(Abase.getContext());
            String certFileName = certDir + File.separator + cpBookId;
            // For example, cert dir "/certs" and id "123" give "/certs/123_full" for a full book
            // and "/certs/123_part" otherwise.
            certFilePath = book.isFullBook() ? certFileName + "_full" : certFileName + "_part";
            try {
                File certFile = new File(certFilePath);
                // The buffer is sized from the file length, so the whole certificate is meant to
                // fit in one read.
                byte[] bytes = new byte[(int) certFile.length()];
                try (FileInputStream in = new FileInputStream(certFile)) {
                    in.read(bytes);
                }
                String cert = new String(bytes);
                byte[] key = DrmWrapUtil.getPartBookCertKey(cert);
                // 给书籍输入证书,解析书籍
                int nResult = DrmWarp.getInstance().initBookKey(path, key, cpBookId, false);
                // The result code is only logged; loading continues whatever it is.
                LogUtils.d("当当书籍加载秘钥" + certFilePath + "  result:" + nResult);
            } catch (Exception e) {
                LogUtils.e(String.valueOf(e));
                LogUtils.e("当当书籍加载秘钥出错");
                // If reading the certificate or deriving the key throws, the method returns before
                // opening, so no text model is attached.
                return;
            }
        }
        // The handler is passed to openFile before the model that is built on the same handler is
        // created.
        epubWrap.openFile(path, bookType, structHandler);
        LogUtils.d("加载当当书籍: cpBookId:" + cpBookId + " mType:" + bookType + " path" + path);
        bookTextModel = new DangEPubModel(structHandler, bookType, cpBookId, model.Book.getServerBookId());
        ((NativeBookModel) model).setBookTextModel(bookTextModel);
        bookTextModel.load();
        // Link chapters are read only after load has run.
        model.Book.setEPubLinkChapters(bookTextModel.getLinkChapters());
        bookTextModel.syncFiles();
        if (bookType == BOOKTYPE_DD_DRM_EPUB) {
            final String finalCertFilePath = certFilePath;
            // Snapshot of this load's stamp, compared after the check and wait to detect a newer
            // readModel.
            final long loadStamp = loadTime;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file check runs on this separate thread, so readModel returns without
                    // waiting for it.
                    boolean status = bookTextModel.checkFileIfOK();
                    if (!status) {
                        LogUtils.e("当当-2/-2 应该是证书不匹配");
                        EpubWrap.getInstance().cancelParse();
                        ReadingActivity activity = FBReaderApp.Instance().mWorkActivity;
                        if (activity != null) {
                            activity.brokenFile();
                        }
                        try {
                            // Waits one second after notifying the activity before any files are
                            // deleted.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Files are deleted only if no other readModel started during the
                        // check or the one-second wait. Otherwise a newer load may be using them.
                        if(loadStamp != loadTime){
                            LogUtils.w("时间不一致");
                        }else{
                            LogUtils.w("发现错误的证书或文件,正在删除...");
                            // The book file is deleted only when its path is non-empty and it
                            // exists; the result is only logged.
                            if(!TextUtils.isEmpty(path)) {
                                File file1 = new File(path);
                                if (file1.exists()) {
                                    boolean deleteFileResult = file1.delete();
                                    LogUtils.w("删除错误的文件:" + path + "  result:" + deleteFileResult);
                                }
                            }
                            if(!TextUtils.isEmpty(finalCertFilePath)) {
                                File file1 = new File(finalCertFilePath);
                                if(file1.exists()) {
                                    boolean deleteCertResult = file1.delete();
                                    LogUtils.w("删除错误的文件:"+finalCertFilePath+"  result:"+deleteCertResult);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

}
