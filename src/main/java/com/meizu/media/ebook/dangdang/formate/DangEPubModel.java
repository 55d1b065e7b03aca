/*
 * Builds an in-memory reading model for an EPUB book from the chapter list and navigation tree of
 * a BookStructHandler, and serves it through ZLTextModel while leaving most of that interface's
 * text and mark methods as empty stubs. load() must run first. It registers one DangEPubFile per
 * chapter, asking the native wrapper for chapter info. It then turns the nav points into a tree of
 * EPubLinkChapter entries tied to files and, when a cpBookId is set, to server chapter ids, and
 * lends each chapterless file the chapter of the nearest earlier file. Reader code then maps a
 * position (file index, index in chapter) to a chapter entry and looks files and chapters up by
 * id, path or server id, while syncFiles() precomputes page info on a background thread that
 * clearResource() stops before emptying all state.
 */
package com.meizu.media.ebook.dangdang.formate;

import android.text.TextUtils;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubNavPoint;
import com.meizu.media.ebook.dangdang.formate.epub.EPubLinkChapter;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

public class DangEPubModel implements ZLTextModel {
    private long bookId;
    private String cpBookId;
    private BookStructHandler bookStruct;
    /**
     * Set to the number of files by setPageNum() and reported as the ZLTextModel paragraph count;
     * clearResource() resets it to 0.
     */
    private int paragraphsNumber; //页数
    /**
     * Top-level table-of-contents entries built by load(); deeper levels hang off each entry's
     * subChapters.
     */
    private List<EPubLinkChapter> navLinkChapters;//目录树
    /**
     * Depth-first flattening of navLinkChapters, null until getLinkChapters() first runs; the find
     * methods and getChapterIndexInFile search only this list.
     */
    private List<EPubLinkChapter> linkChapters;//目录表
    /**
     * Keyed by a nav point's full source path; only the first entry seen for a path is stored.
     */
    private Map<String, EPubLinkChapter> linkChaptersBySrc;
    /**
     * Native chapter info for each chapter path, filled by registerChapterFile().
     */
    private Map<String, ChaterInfoHandler> infoHandlers;
    Map<String, List<DangEPubNavPoint>> navPointsByPath = new HashMap<String, List<DangEPubNavPoint>>();
    /**
     * Every registered file by path, including postface.xhtml files that are left out of files.
     */
    private HashMap<String, DangEPubFile> fileByPath;
    /**
     * Reading-order files; getFile() and findFileIndex() use positions in this list, and
     * postface.xhtml files are never added.
     */
    private ArrayList<DangEPubFile> files = new ArrayList<DangEPubFile>();
    private int bookType;
    private BaseJniWarp jniWrap = EpubWrap.getInstance();

    //获取书籍服务器目录结构
    private Map<String, Long> serverChapterIds;

    public DangEPubModel(BookStructHandler bookStruct, int bookType, String cpBookId, long bookId) {
        this.bookStruct = bookStruct;
        this.bookType = bookType;
        this.cpBookId = cpBookId;
        // Null is stored as an empty string, so load() skips the server catalog and
        // isCpBookIdEmpty() is true in both cases.
        if (this.cpBookId == null) {
            this.cpBookId = "";
        }
        this.bookId = bookId;
    }

    public void setParagraphsNumber(int number) {
        paragraphsNumber = number;
    }

    public List<DangEPubFile> getFiles() {
        return files;
    }

    /**
     * Returns null unless a chapter info handler is registered for the nav point's full source
     * path; unlike the one-argument overload it takes indexInBook from the given chapter and sets
     * no file, server id or children. Each ancestor adds four spaces before the label and its own
     * label plus "-" before fullName, so "Sec" under "Ch1" under a root "Part" gets label "
     * Sec" and fullName "Part-Ch1-Sec".
     */
    public EPubLinkChapter getLinkChapter(DangChapter chapter, DangEPubNavPoint navP) {
        EPubLinkChapter toc = null;
        ChaterInfoHandler infoHandler = infoHandlers.get(navP.getFullSrc());
        if (infoHandler != null) {
            infoHandler.getPageIndexByAnchor(navP.anchor);
            toc = new EPubLinkChapter();
            toc.indexInBook = chapter.getIndexInBook();
            toc.label = navP.getLableText();
            toc.fullName = navP.getLableText();

            DangNavPoint temNav = navP;
            while (temNav.getParentNav() != null) {
                DangNavPoint parentNav = temNav.getParentNav();
                temNav = parentNav;
                toc.fullName = parentNav.getLableText() + "-" + toc.fullName;
                toc.label = "    " + toc.label;
            }
            toc.anchor = navP.anchor;
            // chapterId comes from cpBookId and the full ancestor path, so equal labels under
            // different parents give different inputs.
            toc.chapterId = EBookUtils.getDangChapterId(cpBookId, toc.fullName);
        }
        return toc;
    }

    /**
     * Builds the flat list once from navLinkChapters, which only load() creates, and returns the
     * same cached list afterwards.
     */
    public List<EPubLinkChapter> getLinkChapters() {
        if (linkChapters == null) {
            linkChapters = new ArrayList<EPubLinkChapter>();
            for (EPubLinkChapter linkChapter : navLinkChapters) {
                addWithSubChapters(linkChapters, linkChapter);
            }
        }
        return linkChapters;
    }

    /**
     * Pre-order walk: a parent goes before its children, so A with children A1 (holding A1a) and
     * A2 yields A, A1, A1a, A2.
     */
    private void addWithSubChapters(List<EPubLinkChapter> linkChapters, EPubLinkChapter linkChapter) {
        linkChapters.add(linkChapter);
        if (linkChapter.subChapters != null) {
            for (EPubLinkChapter chapter : linkChapter.subChapters) {
                addWithSubChapters(linkChapters, chapter);
            }
        }
    }

    /**
     * Files are registered before nav points so each entry can find its file through fileByPath,
     * and chapterless files are backfilled only after every entry has claimed its file.
     */
    public void load() {
        List<DangNavPoint> dangNavPoints = bookStruct.getNavPointList();
        List<DangChapter> dangChapters = bookStruct.getChapterList();

        serverChapterIds = new HashMap<>();
        // The server catalog is read by bookId only when cpBookId is set; if it fails the map
        // stays empty and entries get no server id.
        if (!TextUtils.isEmpty(cpBookId)) {
            ServerApi.BookCatalog.Value value = BookCatalogManager.getInstance().load(bookId + "");
            if (value != null && value.catalogs != null) {
                for (ServerApi.BookCatalog.Chapter chapter : value.catalogs) {
                    serverChapterIds.put(chapter.cid, chapter.id);
                }
            } else {
                LogUtils.e("获取书籍" + bookId + "目录失败");
            }
        }

        infoHandlers = new HashMap<String, ChaterInfoHandler>();
        fileByPath = new HashMap<String, DangEPubFile>();
        linkChaptersBySrc = new HashMap<String, EPubLinkChapter>();

        for (DangChapter chapter : dangChapters) {
            registerChapterFile(chapter);
        }
        navLinkChapters = new ArrayList<EPubLinkChapter>();
        for (DangNavPoint navP : dangNavPoints) {
            EPubLinkChapter toc = getLinkChapter((DangEPubNavPoint) navP);
            if (toc != null) {
                navLinkChapters.add(toc);
            }
        }

        DangEPubFile tmpFile;
        // A file with no chapter walks back through earlier files until one has a chapter and
        // copies it: with F0 holding chapter A and F1, F2 holding none, F1 takes A from F0 and F2
        // then takes it from F1. Files before the first chapter file keep null.
        for (DangEPubFile file : files) {
            tmpFile = file;
            if (tmpFile.chapter == null) {
                while (tmpFile.chapter == null && files.indexOf(tmpFile) > 0) {
                    tmpFile = files.get(files.indexOf(tmpFile) - 1);
                    if (tmpFile.chapter != null) {
                        file.chapter = tmpFile.chapter;
                        LogUtils.d("为文件" + file.shortPath + "找到" + file.chapter.label + "作为目录索引");
                    }
                }
            }
        }
        LogUtils.d("加载文件:" + cpBookId + " 文件数:" + files.size() + " 章节数:" + navLinkChapters.size());
    }

    /**
     * Runs preInfo() on the first file and reports failure when its page count comes back as -2 or
     * when the list is empty; a null list counts as OK.
     */
    public boolean checkFileIfOK() {
        boolean ret = true;
        if (files != null && files.size() > 0) {
            DangEPubFile file = files.get(0);
            file.preInfo();
            ret = file.getPageCount() != -2;
        } else if (files != null && files.size() == 0) {
            ret = false;
        }
        return ret;
    }

    public boolean isCpBookIdEmpty() {
        return TextUtils.isEmpty(cpBookId);
    }

    /**
     * The model counts one paragraph per entry in files.
     */
    @DebugLog
    public void setPageNum() {
        setParagraphsNumber(getFiles().size());
    }

    /**
     * Recursively builds an entry and its whole subtree: names come from ancestors as in the
     * two-argument overload, serverChapterId is copied when the catalog knows the computed
     * chapterId, and the entry is tied to the file at its full source path. A source with no
     * registered file that ends in paytip.html marks the entry needPay. Needs the maps that load()
     * creates.
     */
    public EPubLinkChapter getLinkChapter(DangEPubNavPoint navP) {
        EPubLinkChapter toc = new EPubLinkChapter();
        toc.label = navP.getLableText();
        toc.fullName = navP.getLableText();

        DangNavPoint temNav = navP;
        while (temNav.getParentNav() != null) {
            DangNavPoint parentNav = temNav.getParentNav();
            temNav = parentNav;
            toc.fullName = parentNav.getLableText() + "-" + toc.fullName;
            toc.label = "    " + toc.label;
        }
        toc.anchor = navP.anchor;
        toc.chapterId = EBookUtils.getDangChapterId(cpBookId, toc.fullName);
        if (serverChapterIds.containsKey(toc.chapterId)) {
            toc.serverChapterId = serverChapterIds.get(toc.chapterId);
        }

        DangEPubFile temFile = fileByPath.get(navP.getFullSrc());
        if (temFile != null) {
            toc.file = temFile;
            toc.indexInBook = temFile.indexInBook;
        } else if (navP.getFullSrc().endsWith("paytip.html")) {
            toc.needPay = true;
        }
        // Several nav points can share one source file; only the first visited, a parent before
        // its children, becomes the file's chapter.
        if (!linkChaptersBySrc.containsKey(navP.getFullSrc())) {
            linkChaptersBySrc.put(navP.getFullSrc(), toc);
            if (temFile != null) {
                temFile.chapter = toc;
            }
        }
        // Each recursive call returns a new entry, so every child nav point appears in
        // subChapters.
        if (navP.getSubNavPs() != null) {
            toc.subChapters = new ArrayList<EPubLinkChapter>();
            for (DangNavPoint sub : navP.getSubNavPs()) {
                EPubLinkChapter subToc = getLinkChapter((DangEPubNavPoint) sub);
                if (subToc != null) {
                    toc.subChapters.add(subToc);
                }
            }
        }
        return toc;
    }

    /**
     * Fills chapter info through the native wrapper with pageIndexInChapter -1 and wraps it in a
     * file record; needRePage makes syncFiles() run preInfo() on it.
     */
    private DangEPubFile registerChapterFile(DangChapter chapter) {
        BaseJniWarp.EPageIndex anIndex = new BaseJniWarp.EPageIndex();
        anIndex.filePath = chapter.getPath();
        anIndex.pageIndexInChapter = -1;
        anIndex.bookType = bookType;
        ChaterInfoHandler chapterInfo = new ChaterInfoHandler();
        jniWrap.getChapterInfo(anIndex, chapterInfo);
        infoHandlers.put(chapter.getPath(), chapterInfo);
        DangEPubFile f = new DangEPubFile();
        f.indexInBook = chapter.getIndexInBook();
        f.setPageCount(0);
        f.path = chapter.getPath();
        // The path must contain ':'; shortPath keeps the text from the last ':' on, colon
        // included, so "book:OEBPS:ch1.html" gives ":ch1.html". fileId hashes shortPath, so files
        // sharing that last segment share an id.
        f.shortPath = f.path.substring(f.path.lastIndexOf(':'));
        f.fileId = String.valueOf(Math.abs(f.shortPath.hashCode()));
        f.infoHandler = chapterInfo;
        f.type = bookType;
        f.needRePage = true;
        // A postface.xhtml file stays reachable through fileByPath, so nav points can link to it,
        // but it gets no position in files.
        if (!f.path.endsWith("postface.xhtml")) {
            files.add(f);
        }
        fileByPath.put(f.path, f);
        return f;
    }

    @Override
    public String getId() {
        return cpBookId;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public int getParagraphsNumber() {
        return paragraphsNumber;
    }

    @Override
    public ZLTextParagraph getParagraph(int index) {
        return null;
    }

    /**
     * Indexes past the end yield null; a negative index is not checked and makes ArrayList.get
     * throw.
     */
    public DangEPubFile getFile(int index) {
        return (files != null && files.size() > index) ? files.get(index) : null;
    }

    @Override
    public void removeAllMarks() {

    }

    @Override
    public ZLTextMark getFirstMark() {
        return null;
    }

    @Override
    public ZLTextMark getLastMark() {
        return null;
    }

    @Override
    public ZLTextMark getNextMark(ZLTextMark from) {
        return null;
    }

    @Override
    public ZLTextMark getPreviousMark(ZLTextMark from) {
        return null;
    }

    @Override
    public List<ZLTextMark> getMarks() {
        return null;
    }

    @Override
    public int getTextLength(int index) {
        return 0;
    }

    @Override
    public int findParagraphByTextLength(int length) {
        return 0;
    }

    @Override
    public int search(String text, int startIndex, int endIndex, boolean ignoreCase) {
        return 0;
    }

    /**
     * Needs load() to have run, since the maps and navLinkChapters are created there; every
     * collection is emptied in place, bookType becomes 1 and cpBookId empty.
     */
    @Override
    public void clearResource() {
        bookType = 1;
        if (syncThread != null && syncThread.isAlive()) {
            syncThread.interrupt();
        }
        cpBookId = "";
        fileByPath.clear();
        linkChaptersBySrc.clear();
        infoHandlers.clear();
        navLinkChapters.clear();
        // the flat list is built lazily by getLinkChapters()
        if (linkChapters != null) {
            linkChapters.clear();
        }
        synchronized (files) {
            files.clear();
        }
        paragraphsNumber = 0;
    }

    /**
     * Returns the matching entry's position in the flat list; 0 when there are no chapters, no
     * match, or getLinkChapters() has not built the list yet, and -1 when the match is absent from
     * that list.
     */
    public int getChapterIndexInFile(int indexInBook, int indexInChapter) {
        if (navLinkChapters == null || navLinkChapters.size() == 0) {
            return 0;
        }
        EPubLinkChapter chapter = getEPubLinkChapter(indexInBook, indexInChapter);
        return (chapter == null || linkChapters == null) ? 0 : linkChapters.indexOf(chapter);
    }

    @DebugLog
    public EPubLinkChapter findEPubLinkChapter(String chapterId) {
        if (linkChapters == null || linkChapters.size() == 0) {
            return null;
        }
        for (EPubLinkChapter chapter : linkChapters) {
            if (chapter.chapterId.equals(chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Same linear search, keyed by server chapter id.
     */
    public EPubLinkChapter findEPubLinkChapterByServerChapterId(long serverChapterId) {
        if (linkChapters == null || linkChapters.size() == 0) {
            return null;
        }
        for (EPubLinkChapter chapter : linkChapters) {
            if (chapter.serverChapterId == serverChapterId) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * First file with an equal fileId, or null; files sharing a last path segment share an id, so
     * the earlier one wins.
     */
    public DangEPubFile findEPubFileById(String fileId) {
        DangEPubFile file = null;
        if (files == null || files.size() == 0 || fileId == null) {
            return file;
        }
        for (DangEPubFile mFile : files) {
            if (mFile.fileId.equals(fileId)) {
                file = mFile;
                break;
            }
        }
        return file;
    }

    /**
     * -1 when the list is empty or the file is not in it.
     */
    public int findFileIndex(DangEPubFile ePubFile) {
        return (files == null || files.size() == 0) ? -1 : files.indexOf(ePubFile);
    }

    /**
     * Descends from target to the deepest entry at or before indexInChapter in file indexInBook.
     * If target belongs to another file it returns target's last direct child, or target when
     * childless. Otherwise it scans children while they stay in that file at or before the
     * position, stops at the last such child or where the next child goes backwards, and recurses
     * into it; if even the first child fails, target is returned.
     */
    private EPubLinkChapter locateLinkChapter(EPubLinkChapter target, int indexInBook, int indexInChapter) {
        if (target == null) {
            return null;
        }
        if (target.indexInBook != indexInBook) {
            if (target.subChapters != null && target.subChapters.size() > 0) {
                return target.subChapters.get(target.subChapters.size() - 1);
            }
        } else {
            if (target.subChapters != null && target.subChapters.size() > 0) {
                EPubLinkChapter result = target;
                EPubLinkChapter nextTry;
                Iterator<EPubLinkChapter> iterator = target.subChapters.iterator();
                EPubLinkChapter lastTry = iterator.next();
                // With children at (3,0), (3,10), (3,20), a request for (3,15) passes (3,10),
                // finds (3,20) past 15 and recurses into (3,10); a request for (3,25) reaches the
                // last child and recurses into (3,20).
                while (lastTry.indexInBook == indexInBook && lastTry.getIndexInChapter() <= indexInChapter) {
                    if (!iterator.hasNext()) {
                        result = locateLinkChapter(lastTry, indexInBook, indexInChapter);
                        break;
                    }
                    nextTry = iterator.next();
                    if (nextTry.indexInBook != indexInBook) {
                        result = locateLinkChapter(lastTry, indexInBook, indexInChapter);
                        break;
                    } else if (nextTry.getIndexInChapter() > indexInChapter || nextTry.getIndexInChapter() <= lastTry.getIndexInChapter()) {
                        result = locateLinkChapter(lastTry, indexInBook, indexInChapter);
                        break;
                    } else if (!iterator.hasNext()) {
                        result = locateLinkChapter(nextTry, indexInBook, indexInChapter);
                        break;
                    } else {
                        lastTry = nextTry;
                        if (!iterator.hasNext()) {
                            break;
                        }
                    }
                }
                return result;
            }
        }
        return target;
    }

    /**
     * Uses the first file with the given indexInBook. A file with no chapter, after load() only
     * files before the first chapter file, makes it retry the previous index at position 0; at
     * index 0 with no chapter, or when no file has the index, it returns null.
     */
    public EPubLinkChapter getEPubLinkChapter(int indexInBook, int indexInChapter) {
        for (DangEPubFile file : files) {
            if (file.indexInBook == indexInBook) {
                if (file.chapter == null) {
                    if (indexInBook > 0) {
                        return getEPubLinkChapter(indexInBook - 1, 0);
                    }
                } else {
                    return locateLinkChapter(file.chapter, indexInBook, indexInChapter);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Holds only the latest thread started by syncFiles(); clearResource() interrupts that one.
     */
    private Thread syncThread;

    /**
     * Starts a thread that runs preInfo() on each file flagged needRePage, in list order;
     * interruption is checked only after each file, so a preInfo() under way finishes first.
     */
    public void syncFiles() {
        if (files != null) {
            syncThread = new Thread() {
                @Override
                public void run() {
                    for (DangEPubFile file : files) {
                        if (file.needRePage) {
                            file.preInfo();
                        }
                        // clearResource interrupts before it clears the files.
                        if (isInterrupted()) {
                            break;
                        }
                    }
                }
            };
            syncThread.start();
        }
    }

    /**
     * Searches only files, so a postface.xhtml path gives null here though fileByPath holds it; an
     * empty or null path also gives null.
     */
    public DangEPubFile findEPubFileByPath(String path) {
        if (files != null && !TextUtils.isEmpty(path)) {
            DangEPubFile result = null;
            for (DangEPubFile mFile : files) {
                if (mFile.path.equals(path)) {
                    result = mFile;
                    break;
                }
            }
            return result;
        }
        return null;
    }
}
