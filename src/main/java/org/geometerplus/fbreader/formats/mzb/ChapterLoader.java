/*
 * A process-wide singleton that keeps parsed chapter text in a small LRU cache and loads missing
 * chapters on a low-priority HandlerThread. loadChapter posts a message. The handler thread asks
 * FBReaderApp's reading manager whether the chapter is downloaded, fetches its string, and stores
 * it through putChapterContentToCache. That method splits the string into non-empty lines held as
 * char arrays. getChapterContentByChapterId returns null until the chapter is cached.
 * deleteInstance empties the cache and quits the thread.
 */
package org.geometerplus.fbreader.formats.mzb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;

public class ChapterLoader {
	private static  ChapterLoader instance = null;
	static Pattern whitespacePattern = Pattern.compile("\\s+");
	private LruCache<Long, char[][]> chapterCache;
	private HandlerThread loaderThread ;
	private Handler handler;

	private ChapterLoader() {
		// sizeOf is not overridden, so capacity counts entries: at most five chapters stay cached,
		// whatever their length.
		chapterCache = new LruCache<Long, char[][]>(5);
		loaderThread = new HandlerThread("chapter_load_thread", Thread.MIN_PRIORITY);
		loaderThread.start();
		handler = new Handler(loaderThread.getLooper()) {
			public void handleMessage(Message msg) {
				// 100 is the only message type, and only loadChapter posts it; the chapter id
				// travels boxed as a Long.
				if(msg.what == 100) {
					final FBReaderApp fbReaderApp = FBReaderApp.Instance();
					long chapterId = (Long) msg.obj;

					if(fbReaderApp != null) {
						// A failure is only logged, which leaves the chapter uncached, so a later
						// loadChapter can try it again.
						try {
							if (fbReaderApp.mBookReadingManager
									.isChapterDownloaded(chapterId)) {
								String content = fbReaderApp.mBookReadingManager.getChapterContent(chapterId);
								putChapterContentToCache(chapterId,content);
							}

						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

				}

				super.handleMessage(msg);
			}
		};
	}

	public static synchronized ChapterLoader Instance() {
		if(instance == null)
			instance = new ChapterLoader();
		return instance;
	}

	public synchronized static void deleteInstance() {
		if(instance != null)
			instance.release();
		System.gc();
		instance = null;
	}

	private void release(){
		chapterCache.evictAll();
		if(loaderThread != null){
			loaderThread.quit();
		}
		loaderThread = null;
	}

	public void putChapterContentToCache(long chapterId, String chapterContent) {
		     putChapterContentToCache(chapterId, chapterContent, true);
	}

	// Turns a whitespace-only line into an empty one; other lines are kept unchanged
	private static String stripWhitespace(String s) {
		// For example, a line of spaces and tabs strips to an empty string and is returned empty.
		// The line " a b" strips to "ab", so the original is returned with its spaces.
		String stripped = whitespacePattern.matcher(s).replaceAll("");
		return (stripped.isEmpty()) ? stripped : s;
	}

	public void putChapterContentToCache(long chapterId, String chapterContent, boolean stripWhite) {
		// Id -1 is skipped. An already cached chapter is never replaced, so new content for the
		// same id is dropped.
		if(chapterId == -1 || chapterCache.get(chapterId) != null)
			return;
		if(chapterContent != null  && !chapterContent.equals("")) {
			// For example, "a\n  \nb" with stripWhite on gives the lines "a" and "b", so content
			// has 2 rows.
			String[] s = chapterContent.split("\n");
			ArrayList<String> lines = new ArrayList<String>();
			for(int i = 0;i < s.length; i++) {
				if(stripWhite)
					s[i] = stripWhitespace(s[i]);
				if(!s[i].isEmpty())
					lines.add(s[i]);
			}

			char[][] content = new char[lines.size()][];
			for(int i = 0;i < lines.size(); i++) {
				content[i] = lines.get(i).toCharArray();
				s[i] = null;
			}

			chapterCache.put(chapterId, content);
		}else{
			// Null or empty text caches FBView.emptyContents. The chapter then counts as loaded
			// and loadChapter will not fetch it again.
			chapterCache.put(chapterId, FBView.emptyContents);
		}

	}

	public char[][] getChapterContentByChapterId(long chapterId){
             if(chapterId != -1){
				 char[][] chapterContent = chapterCache.get(chapterId);
				 return  chapterContent;
			 }
		return null;
	}

	public void loadChapter(long chapterId) {
		// This is the same guard as in putChapterContentToCache, so ids that are -1 or already
		// cached cause no background work.
		if(chapterId == -1 || chapterCache.get(chapterId) != null)
		    return;
		Message loadMsg = Message.obtain();
		loadMsg.what = 100;
		loadMsg.obj = chapterId;
		handler.sendMessage(loadMsg);
	}
}
