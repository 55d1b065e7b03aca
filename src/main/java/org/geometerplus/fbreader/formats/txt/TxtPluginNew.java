/*
 * Builds a BookModel from a text file. readModel picks a charset, maps the file in blocks and
 * gives each block to a pool task. The tasks fill concurrent maps keyed by block index with inner
 * lines, heading flags and the pieces cut at block edges. Once a latch shows the tasks are done,
 * only the calling thread walks the maps in block order, rebuilds edge lines and drives TxtReader,
 * then clears the maps for the next call. Chapters found are saved as JSON when the reader was set
 * to collect them.
 */
package org.geometerplus.fbreader.formats.txt;

import com.google.gson.Gson;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.data.TxtChapterRecode;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FileUtils;
import com.meizu.media.ebook.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Reads a text file in blocks of 1 MiB, each run on to its line's end, that are split into lines
 * on a thread pool. It then joins lines cut at block edges and feeds all lines in file order to a
 * TxtReader.
 */
public class TxtPluginNew extends JavaFormatPlugin {

	public TxtPluginNew() {
		super(TxtFile.ExtentionName);
	}

	@Override
	public void readMetaInfo(Book book) throws BookReadingException {
		book.setTitle(((TxtFile) book.File).getBookName());
	}

	@Override
	public void readUids(Book book) throws BookReadingException {
	}

	/**
	 * Matches a full line such as an optional 正文, optional 第, one to ten Chinese or ASCII numerals
	 * and one or more of 章节卷集幕篇部, then up to 100 title characters, with up to ten blank characters
	 * allowed at each gap. It is used only for lines containing 正文.
	 */
	static final Pattern contentChapterPattern = Pattern
			.compile("^(\\s|\\t|\\n|\\r){0,10}(正文)?+(\\s|\\t|\\n|\\r){0,10}(第)?"
					+ "+(零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9]){1,10}"
					+ "(章|节|卷|集|幕|篇|部)+(\\s|\\t|\\n|\\r){0,10}(.){0,100}(\\s|\\t|\\n|\\r){0,10}$");

	/**
	 * Same heading shape without the 正文 part. Callers apply it to the substring starting at 第, and
	 * only when 第 sits at index 0 or 1, so a 第 deep inside a sentence never makes a heading.
	 */
	static final Pattern chapterHeadPattern = Pattern.compile("^(\\s|\\t|\\n|\\r){0,10}(第)?+(零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9]){1,10}"
			+ "(章|节|卷|集|幕|篇|部)+(.){0,100}$");

	/**
	 * Offsets, counts and maps are instance fields, reset only at the end or after an IOException,
	 * so a call starts from offset 0 only when the previous one finished either way.
	 */
	@Override
	public void readModel(BookModel model) throws BookReadingException {
		final TxtFile file = (TxtFile) model.Book.File;
		// With no file or path the model is left untouched.
		if (file == null || file.getPath() == null)
			return;

		needChapters = file.isNeedChapters();
		File f = new File(file.getPath());
		final CountDownLatch latch;
		// The charset is found before any block is mapped, since every task decodes with textCode.
		textCode = getTextCode(file.getPath());
		fileSize = (int) f.length();
		// One extra latch count covers the partial last block, e.g. a 2.5 MiB file gives at most
		// 2 + 1 = 3 blocks. An empty file gives a zero count, so await returns at once.
		int expectedBlockCount = fileSize / blockSize;
		if (fileSize == 0) {
			latch = new CountDownLatch(expectedBlockCount);
		} else {
			expectedBlockCount += 1;
			latch = new CountDownLatch(expectedBlockCount);
		}
		executor = Executors.newCachedThreadPool();
		TxtReader reader = new TxtReader(model.Book.File.getPath(), model);
		// Must come before any handler call, as it selects the main text model that paragraphs go
		// into.
		reader.startReadDocument();
		try {

			while (processedOffset < fileSize) {
				MappedByteBuffer bb = null;
				// A block is cut short only when more than a full block remains; otherwise the
				// rest of the file is the last block. The window spans up to two blocks so the run
				// to the line end has room: at offset 0 of a 2.5 MiB file it is 2 MiB, while the
				// block starts at 1048576 bytes.
				if (processedOffset + blockSize < fileSize) {
					RandomAccessFile raf = new RandomAccessFile(f, "r");
					try {
						bb = raf.getChannel().map(
								FileChannel.MapMode.READ_ONLY, processedOffset,
								Math.min(2 * blockSize, fileSize - processedOffset));
					} finally {
						// A mapped buffer stays valid after its channel is closed, so the file is
						// closed right after mapping.
						raf.close();
					}
					// The block runs on to its line's end where a line feed is one byte, so no
					// multi-byte character is decoded in halves on either side of the edge.
					int length = blockSize;
					if ("\n".getBytes(textCode).length == 1) {
						// Grows length until the byte before it is a line feed. E.g. if the first
						// line feed at or after byte 1048575 is at 1048600, length becomes 1048601
						// and the next block starts after it. With no line feed in the window, the
						// block takes the whole window.
						while (length < bb.limit() && bb.get(length - 1) != '\n')
							length++;
					}
					// Stored under its index before the task starts, so readContent can find it by
					// that index.
					blockBuffers.put(blockCount, bb);
					executor.execute(new TxtContentProcessThread(blockCount,
							processedOffset, length, latch));
					processedOffset += length;
				} else {
					RandomAccessFile raf = new RandomAccessFile(f, "r");
					try {
						bb = raf.getChannel().map(
								FileChannel.MapMode.READ_ONLY, processedOffset,
								fileSize - processedOffset);
					} finally {
						raf.close();
					}
					blockBuffers.put(blockCount, bb);
					executor.execute(new TxtContentProcessThread(blockCount,
							processedOffset, fileSize - processedOffset, latch));
					// Moves processedOffset to fileSize, which ends the loop.
					processedOffset += (fileSize - processedOffset);
				}
				blockCount++;
			}
			// Blocks that ran on to a line's end may be fewer than the latch counts.
			for (int i = blockCount; i < expectedBlockCount; i++)
				latch.countDown();
			boolean needParseChapter = false;
			// Without a saved chapter record for this path the reader collects chapters. This is
			// set before the reader gets any line.
			if (TxtChapterRecode.load(file.getPath()) == null) {
				needParseChapter = true;
				reader.setNeedParseChapter(needParseChapter);
			}
			try {
				// After the wait every task has written its maps, and from here only this thread
				// reads them and calls the reader.
				latch.await();// 等待所有子线程执行完
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Rebuilds file order. For block i it first emits the previous block's last piece
			// joined with block i's first piece, then block i's inner lines, and keeps block i's
			// last piece for block i+1. E.g. "Hel" ending block 0 and "lo" opening block 1 give
			// one paragraph "Hello".
			for (int i = 0; i < blockCount; i++) {
				if (firstLines.containsKey(i)) {
					String tmpLine = (pendingText + firstLines.get(i)).trim();
					if (tmpLine.startsWith("　"))
						tmpLine = EBookUtils.trim(tmpLine);
					if (!tmpLine.isEmpty()) {
						// A line right after a heading is always taken as body text, so two
						// headings never follow each other.
						if (reader.isInChapterTitle()) {
							reader.contentDataHandler(tmpLine);
						} else {
							// The joined edge line gets the same heading test the tasks use, since
							// no task saw it whole.
							if (needChapters) {
								if (tmpLine.contains("第")) {
									Matcher chapterMatcher = null;
									if (tmpLine.contains("正文")) {
										chapterMatcher = contentChapterPattern
												.matcher(tmpLine);
									} else {
										int index = tmpLine
												.indexOf("第");
										if (index <= 1) {
											chapterMatcher = chapterHeadPattern
													.matcher(tmpLine.substring(
															index));

										}
									}
									if (chapterMatcher != null
											&& chapterMatcher.find()) {
										reader.newChapterHandler(tmpLine);
									} else {
										reader.contentDataHandler(tmpLine);
									}
								} else {
									reader.contentDataHandler(tmpLine);
								}
							} else {
								reader.contentDataHandler(tmpLine);
							}
						}
					}
				}
				if (blockLines.containsKey(i)) {
					String[] strings = blockLines.get(i);
					Boolean[] chapterFlags = blockChapterFlags.get(i);
					if (strings != null) {
						// Progress counts blocks delivered, e.g. block index 1 of 3 gives
						// (int)(2/3*100) = 66.
						int progress = (int) ((1.0 * (i + 1) / (blockCount)) * 100);
						if (FBReaderApp.Instance() != null
								&& FBReaderApp.Instance().mWorkActivity != null) {
							FBReaderApp.Instance().mWorkActivity
									.updateLoadingProgress(progress);
						}
						for (int j = 0; j < strings.length; j++) {
							String string = strings[j];
							// Empty pieces from edge markers are skipped.
							if (!string.isEmpty()) {
								if (reader.isInChapterTitle()) {
									reader.contentDataHandler(string);
								} else {
									if (chapterFlags != null
											&& chapterFlags[j]) {
										reader.newChapterHandler(string);
									} else {
										reader.contentDataHandler(string);
									}
								}
							}
						}
					}
				}
				// A block with no last piece clears pendingText, so earlier text is not joined
				// twice.
				if (lastLines.containsKey(i))
					pendingText = lastLines.get(i);
				else
					pendingText = "";
			}
		} catch (IOException e) {
			// Resets the shared state so a later call starts from offset 0, then rethrows as
			// BookReadingException.
			processedOffset = 0;
			blockCount = 0;
			pendingText = "";
			blockLines.clear();
			firstLines.clear();
			lastLines.clear();
			blockChapterFlags.clear();
			blockBuffers.clear();
			throw new BookReadingException(e, file);
		}
		// Text after the file's last line break has no next block to join with, so it becomes the
		// final paragraph.
		if (!pendingText.isEmpty()) {
			reader.contentDataHandler(pendingText);
			pendingText = "";
		}

		reader.endDocument();

		processedOffset = 0;
		blockCount = 0;
		blockLines.clear();
		firstLines.clear();
		lastLines.clear();
		blockBuffers.clear();

		// Chapters are stored as JSON under the book path, so a later open finds a record and
		// skips collecting.
		if (reader.isNeedParseChapter()) {
			TxtChapterRecode chapterInfo = new TxtChapterRecode();
			chapterInfo.bookpath = file.getPath();
			chapterInfo.chapters = new Gson().toJson(reader.getChapters());
			chapterInfo.save();
		}
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public void detectLanguageAndEncoding(Book book)
			throws BookReadingException {
	}

	@Override
	public EncodingCollection supportedEncodings() {
		return null;
	}

	/**
	 * Splits on each delimiter and, unlike StringTokenizer, keeps empty pieces: "a,,b" with ','
	 * gives [a, "", b], "" gives one empty piece and null gives an empty list. The loop runs to
	 * index == length so the text after the last delimiter is added.
	 */
	public static List<String> splitSimpleString(String string, char delimeter) {
		List<String> list = new LinkedList<String>();
		if (string != null) {
			char[] chars = string.toCharArray();
			for (int start = 0, index = 0; index <= chars.length; ++index) {
				if (index == chars.length || chars[index] == delimeter) {
					char[] dst = new char[index - start];
					System.arraycopy(chars, start, dst, 0, index - start);
					list.add(String.valueOf(dst));
					start = index + 1;
				}
			}
		}
		return list;
	}

	/**
	 * Fallback when the detector gives no usable charset. It reads up to the first 10 bytes and
	 * compares their hex form with fixed prefixes. Failing those, it uses UTF-8 for paths under
	 * the app content path and GBK for the rest.
	 */
	private static String detectEncodingFromHeader(String path) throws IOException {
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(path));
		byte b[] = new byte[10];
		try {
			bin.read(b, 0, b.length);
		} finally {
			bin.close();
		}
		String header = toHex(b);
		String code = "";

		if (header.startsWith("EFBBBF")) {
			code = "UTF-8";
		} else if (header.startsWith("FEFF00")) {
			code = "UTF-16BE";
		} else if (header.startsWith("FFFE")) {
			code = "Unicode";
		} else if (header.startsWith("FFFE")) {
			code = "Unicode";
		} else if (path.startsWith(Abase.getContentPath())) {
			code = "UTF-8";
		} else {
			code = "GBK";
		}
		LogUtils.e("code == " + code);
		return code;
	}

	/**
	 * Gives two uppercase hex digits per byte, shifting negative bytes into 0..255, e.g. bytes
	 * {-17, 5} give "EF05".
	 */
	public static String toHex(byte[] b) {
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0, len = b.length; i < len; ++i) {
			int v = (int) b[i];
			if (v < 0)
				v += 256;
			// 转换为16进制，并用字符串表示
			if (v < 16) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(v));
		}
		return buffer.toString().toUpperCase();
	}

	private ExecutorService executor;
	private int fileSize = 0;
	private int processedOffset = 0;
	/**
	 * Last piece of the block just walked, waiting to be joined with the next block's first piece.
	 */
	private String pendingText = "";
	private boolean needChapters;

	/**
	 * Block index to its mapping; readModel writes each entry before starting the task that reads
	 * it.
	 */
	private ConcurrentHashMap<Integer, MappedByteBuffer> blockBuffers = new ConcurrentHashMap<Integer, MappedByteBuffer>();

	/**
	 * Filled by tasks: inner lines, first and last edge pieces, and one heading flag per inner
	 * line, all keyed by block index, so tasks never share an entry.
	 */
	private ConcurrentHashMap<Integer, String[]> blockLines = new ConcurrentHashMap<Integer, String[]>();
	private ConcurrentHashMap<Integer, String> firstLines = new ConcurrentHashMap<Integer, String>();
	private ConcurrentHashMap<Integer, String> lastLines = new ConcurrentHashMap<Integer, String>();
	private ConcurrentHashMap<Integer, Boolean[]> blockChapterFlags = new ConcurrentHashMap<Integer, Boolean[]>();

	private int blockCount = 0;
	/**
	 * 1 MiB, the length every block but the last starts from before it runs on to a line end.
	 */
	private int blockSize = 1 * 1024 * 1024;

	private String textCode;

	/**
	 * Decodes one block and splits it into pieces, writing only its own index in the maps. It
	 * counts the latch down once it finishes, also when the block cannot be decoded.
	 */
	class TxtContentProcessThread implements Runnable {
		int blockIndex;
		int blockStart;
		int blockLength;

		private CountDownLatch latch;

		public TxtContentProcessThread(int blockIndex, int blockStart,
				int length, CountDownLatch latch) {
			super();
			this.blockIndex = blockIndex;
			this.blockStart = blockStart;
			this.blockLength = length;
			this.latch = latch;
		}

		@Override
		public void run() {

			String block = readContent(blockIndex, blockLength);
			if (block == null) {
				latch.countDown();
				return;
			}
			StringTokenizer line = null;

			// Each of CR and LF is a delimiter, and StringTokenizer drops empty tokens, so blank
			// lines disappear.
			if (block.indexOf("\r\n") != -1) {
				line = new StringTokenizer(block, "\r\n");
			} else if (block.indexOf("\n") != -1) {
				line = new StringTokenizer(block, "\n");
			} else {
				line = new StringTokenizer(block, "\r\n");
			}

			String[] tokens = null;

			if (line != null) {
				ArrayList<String> list = new ArrayList<String>();
				// An empty piece stands for a line break at a block edge, so lines on either
				// side of the edge are not joined.
				if (blockIndex > 0 && (block.startsWith("\r") || block.startsWith("\n")))
					list.add("");
				while (line.hasMoreElements()) {
					list.add(line.nextToken());
				}
				// A trailing break adds an empty last piece, so a block cut at a line end leaves
				// nothing to join.
				if (block.endsWith("\r") || block.endsWith("\n"))
					list.add("");
				tokens = new String[list.size()];
				list.toArray(tokens);
			}

			if (tokens != null && tokens.length > 0) {
				// Index of the last piece. With a single piece, the whole block goes to firstLines
				// to be joined in readModel.
				int tokensLength = tokens.length - 1;
				if (0 != tokensLength) {
					String[] realTokens = null;
					Boolean[] chapterFlags = null;
					int istart = 0;
					// Block 0 has no previous block, so its first piece is a whole line; later
					// blocks set their first piece aside for joining. E.g. 5 pieces give 4 inner
					// lines in block 0 and 3 in later blocks.
					if (this.blockIndex == 0) {
						lastLines.put(this.blockIndex, tokens[tokensLength]);
						realTokens = new String[tokens.length - 1];
						chapterFlags = new Boolean[tokens.length - 1];
						istart = 0;
					} else {
						firstLines.put(this.blockIndex, tokens[0]);
						lastLines.put(this.blockIndex, tokens[tokensLength]);
						realTokens = new String[tokens.length - 2];
						chapterFlags = new Boolean[tokens.length - 2];
						istart = 1;
					}

					for (int counter = istart, i = 0; counter < tokens.length - 1; counter++, i++) {
						// Same trimming as readModel applies to joined edge lines, so both paths
						// give alike paragraphs.
						String tmpLine = tokens[counter].trim();
						if (tmpLine.startsWith("　"))
							tmpLine = EBookUtils.trim(tmpLine);
						realTokens[i] = tmpLine;
						if (needChapters) {
							if (tmpLine.contains("第")) {
								Matcher matcher = null;
								if (tmpLine.contains("正文")) {
									matcher = contentChapterPattern
											.matcher(tmpLine);
								} else {
									int index = tmpLine.indexOf("第");
									if (index <= 1) {
										matcher = chapterHeadPattern
												.matcher(tmpLine
														.substring(index));

									}
								}

								if (matcher != null && matcher.find()) {
									chapterFlags[i] = true;
								} else {
									chapterFlags[i] = false;
								}
							} else {
								chapterFlags[i] = false;
							}
						} else {
							chapterFlags[i] = false;
						}
					}

					// A later block with only two pieces has no inner lines, so nothing is stored
					// and readModel skips it.
					if (realTokens.length > 0) {
						blockLines.put(this.blockIndex, realTokens);
						blockChapterFlags.put(this.blockIndex, chapterFlags);
					}
				} else {
					firstLines.put(this.blockIndex, tokens[0]);
				}

			}
			latch.countDown();// 每运行完一个就把计数器减-1
		}

	}

	/*
	 * 根据指定的缓冲块读取内容
	 */
	protected String readContent(int i, int length) {
		byte[] b = new byte[length];
		MappedByteBuffer mbb = blockBuffers.get(i);
		String content = null;
		if (mbb != null) {
			mbb.get(b, 0, b.length);
			try {
				content = new String(b, textCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Feeds 4096-byte chunks to UniversalDetector until it is done or at least 10000 bytes went
	 * in, which is at most three chunks. Falls back to detectEncodingFromHeader when the result is
	 * missing or unsupported by the runtime.
	 */
	public String getTextCode(String path) {
		String code = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			byte[] buf = new byte[4096];

			UniversalDetector detector = new UniversalDetector(null);
			int nread;
			int totalRead = 0;
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()
					&& totalRead < 10000) {
				detector.handleData(buf, 0, nread);
				totalRead += nread;
			}
			detector.dataEnd();
			code = detector.getDetectedCharset();
			detector.reset();
			if (code == null || !Charset.isSupported(code))
				code = detectEncodingFromHeader(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fis);
		}
		return code;
	}
}
