/*
 * Turns a plain-text book into chapters by detecting the file's charset, decoding its bytes block
 * by block and splitting the text into lines. A line that looks like a Chinese chapter heading
 * starts a new chapter; any other line joins the current one as a paragraph. readModel drives this
 * through reset, readFile, parseByteData, processChars and addChapter, which all share the parsing
 * fields, so parses on one instance must not overlap. The chapter list goes to a TxtReader and,
 * when no record exists for the file yet, is saved as JSON in a TxtChapterRecode.
 */
package org.geometerplus.fbreader.formats.txt;

import com.google.gson.Gson;
import com.meizu.media.ebook.data.TxtChapterRecode;
import com.meizu.media.ebook.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.util.ZLArrayUtils;
import org.mozilla.universalchardet.UniversalDetector;

public class TxtPlugin extends JavaFormatPlugin 
{
	public TxtPlugin() 
	{
		super("txt");
	}

	@Override
	public String readAnnotation(ZLFile file) 
	{
		return null;
	}

	@Override
	public EncodingCollection supportedEncodings() 
	{
		return null;
	}

	@Override
	public ZLImage readCover(ZLFile file) 
	{
		return null;
	}

	@Override
	public void readMetaInfo(Book book) 
	{
		// The title comes from the TxtFile's book name; no other metadata is read.
		book.setTitle(((TxtFile)book.File).getBookName());
	}

	@Override
	public void readUids(Book book) 
	{
		
	}

	@Override
	public void readModel(BookModel model) 
	{
		// Every parsing field is rebuilt first, so state left by a previously read book cannot
		// leak into this one.
		reset();
		TxtFile txtFile = (TxtFile)model.Book.File;
		readFile(txtFile.getPath(), txtFile.getBookName());
		// A file that yields no chapters, including one that failed to open, leaves the book
		// without a reader.
		if (!chapters.isEmpty()) 
		{
			TxtReader reader = new TxtReader(model.Book.File.getPath(), model);
			((TxtBook)model.Book).setReader(reader);
			reader.readContent(chapters);
			TxtChapterRecode recode = TxtChapterRecode.load(txtFile.getPath());
			if (recode == null) 
			{
				// The copy holds the same TxtChapter objects, so giving an untitled first chapter
				// the book title also changes it in chapters.
				List<TxtChapter> l = new ArrayList<TxtChapter>();
				l.addAll(chapters);
				if (l.get(0).getTitle()==null||l.get(0).getTitle().isEmpty()) 
				{
					l.get(0).setTitle(bookTitle);
				}
				recode = new TxtChapterRecode();
				recode.bookpath = txtFile.getPath();
				// The record is written only once per path; an existing record is kept even though
				// the chapters were just parsed again.
				recode.chapters = new Gson().toJson(l);
				recode.save();
			}
		}
	}
	
	private void reset() 
	{
		charPosition = 0;
		pendingCount = 0;
		lineCount = 0;
		paragraphCount = 0;
		chapterTitle = "";
		chapters = new ArrayList<TxtChapter>();
		// Blocks are read 512 KiB at a time; pendingBytes holds at most 4 bytes of one multibyte
		// sequence split between blocks.
		readBuffer = new byte[1024*512];
        pendingBytes = new byte[4];
        charBuffer = new char[1024*512];
        lineBuilder = new StringBuilder(1024*256);
        paragraphs = new ArrayList<String>();
	}

	@Override
	public void detectLanguageAndEncoding(Book book) 
	{
		
	}
	
	// Data Parsing:
    private byte[] readBuffer;
    private byte[] pendingBytes;
    private int pendingCount;
    private int charPosition;
    private char[] charBuffer;
    private StringBuilder lineBuilder;
    private List<String> paragraphs;
    
    String chapterTitle;
    private String bookTitle;
    private int lineCount;
    private int paragraphCount;
    private List<TxtChapter> chapters;
    

    /**
     * Matches a Chinese chapter heading: up to 100 leading whitespace characters, an optional 第,
     * one to five Chinese numerals or digits, one of the listed unit characters such as 章 or 回,
     * then at most 100 more characters and trailing whitespace.
     */
    final static Pattern chapterPattern = Pattern.compile("^(\\s|\\t|\\n|\\r){0,100}(第)?+" 
    		+"(零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9]){1,5}"
            +"+(章|节|回|卷|集|幕|计|篇|部)"
            +"+(.){0,100}(\\s|\\t|\\n|\\r){0,100}$"); 
    static Pattern carriageReturnPattern = Pattern.compile("\r+");
    static Pattern newlinePattern = Pattern.compile("\n+".intern());
    
    final public void parseByteData(byte[] data, int offset, int len) {
        // charBuffer accumulates all decoded text of the book, so charSize is where this block's
        // characters begin, and the array is grown so that len more characters fit.
        final int charSize = charPosition;

        if (charBuffer.length < charSize + len) {
            charBuffer = ZLArrayUtils.createCopy(charBuffer, charSize, charSize + len);
        }
        final CharBuffer cb = CharBuffer.wrap(charBuffer, charPosition, len);

        // Bytes left over from the previous block are completed one at a time until the decoder
        // emits a character; e.g. a GBK character split after its first byte gets its second byte
        // here. If the block runs out first, the partial sequence is kept for the next call.
        if (pendingCount > 0) {
            int count = pendingCount;
            while (len-- > 0 && count < 4) {
                pendingBytes[count++] = data[offset++];
                ByteBuffer bb = ByteBuffer.wrap(pendingBytes, 0, count);
                decoder.decode(bb, cb, false);
                if (cb.position() == charSize) {
                    continue;
                } else {
                    pendingCount = 0;
                }
                break;
            }
            if (len == 0) {
                pendingCount = count;
                return;
            }
        }

        // An incomplete sequence at the end of the block stays unconsumed in db and is copied to
        // pendingBytes, so it is decoded together with the next block.
        final ByteBuffer db = ByteBuffer.wrap(data, offset, len);
        decoder.decode(db, cb, false);
        charPosition = cb.position();
        len = db.remaining();
        if (len > 0) {
            offset = db.position();
            for (int i = 0; i < len; ++i) {
                pendingBytes[i] = data[offset++];
            }
            pendingCount = len;
        }
        // Only the characters decoded by this call are passed on for line splitting.
        processChars(charBuffer, charSize, charPosition - charSize);
    }
    
    private void addChapter(String title, List<String> paragraphs) 
	{
		TxtChapter chapter = new TxtChapter();
		chapter.setChapterStartParagraph(this.paragraphCount);
		StringBuilder builder = new StringBuilder();
		int len = 0;
		for (String p : paragraphs) 
		{
			// Paragraphs made only of spaces or ideographic spaces (U+3000) are dropped and not
			// counted.
			if (!p.matches("^[ \u3000]*$")) 
			{
				builder.append(p);
				builder.append("\n");
				len++;
			}
		}
		// paragraphCount is the running index of the next chapter's first paragraph and advances
		// by the kept paragraphs plus 2 with a title or plus 1 without; e.g. from 10, with 3 kept
		// paragraphs and a title, the chapter spans 10 to 14.
		if (title!=null && !title.isEmpty()) 
		{
			this.paragraphCount+=len;
			this.paragraphCount+=2;
			chapter.setTitle(stripWhitespace(title));
		}
		else 
		{
			this.paragraphCount+=len;
			this.paragraphCount+=1;
		}
		chapter.setChapterEndParagraph(this.paragraphCount-1);
		// A chapter whose paragraphs are all blank is not stored, yet paragraphCount has already
		// moved past it.
		if (builder.length()>0) 
		{
			this.chapters.add(chapter);
		}
	}
	
	private String stripWhitespace(String content) 
	{
		// Removes all whitespace, so a heading such as "第一章 开始" is stored as "第一章开始".
		Pattern pattern = Pattern.compile("\\s+");
		Matcher matcher = pattern.matcher(content);
		return matcher.replaceAll("");
		
	}
	
    public static String removeExcessReturn(String data) 
    {
        // Each run of carriage returns becomes one newline, then each run of newlines becomes one;
        // e.g. "a\r\n\r\nb" becomes "a\n\n\n\nb" and then "a\nb", so blank lines disappear.
        Matcher matcher = carriageReturnPattern.matcher(data);
        if (matcher.find()) {
            data = matcher.replaceAll("\n".intern());
        }
        matcher = newlinePattern.matcher(data);
        if (matcher.find()) {
            data = matcher.replaceAll("\n".intern());
        }
        return data;
    }
    
    private void processChars(char[] charArray, int offset, int len)
    {
        if (charArray != null)
        {
            // lineBuilder still holds the unfinished last line of the previous block, so a line
            // split across blocks is joined back together before splitting.
            lineBuilder.append(charArray, offset, len);
        }
        String data = lineBuilder.toString();
        data = removeExcessReturn(data);
        String lines[] = data.split("\n");
        // Begin from line 0
        for (int i = 0; i < lines.length-1; ++i) 
        {
           // Every piece but the last is a complete line. A heading closes the chapter collected
           // so far, which is titled if a heading preceded it; an untitled run of paragraphs
           // before it is kept only when it is not empty.
           if (!chapterPattern.matcher(lines[i]).find()) 
           {
        	   paragraphs.add(lines[i]);
        	   lineCount++;
           }
           else 
           {
        	   if (chapterTitle!=null && !chapterTitle.isEmpty()) 
        	   {
        		   addChapter(chapterTitle, paragraphs);
        	   }
        	   else
        	   {
        		   if (!paragraphs.isEmpty()) 
        		   {
        			   addChapter("", paragraphs);
        		   }
        	   }
        	   lineCount++;
        	   chapterTitle = lines[i];
        	   paragraphs.clear();
           }

        }
        // The last piece is carried over and examined again together with the next block.
        lineBuilder.delete(0, lineBuilder.length());
        if (lines.length > 0)
        {
            lineBuilder.append(lines[lines.length - 1]); // uncompleted line
        }
    }
    
    private void readFile(String path, String title) {
    	this.bookTitle = title;
    	File file = new File(path);
    	FileInputStream inputStream = null;
    	try {
			inputStream = new FileInputStream(file);
			// The decoder must exist before the first parseByteData call, and the detected name is
			// first mapped through coverEncoding.
			decoder = createDecoder(coverEncoding(getTextCode(path)));
		    int r = 0;
		    while ((r = inputStream.read(readBuffer, 0, readBuffer.length)) > 0) {
		    	 parseByteData(readBuffer, 0, r);
		    }
		    // The final unfinished line is handled here. A heading closes the current chapter and
		    // becomes a title that no chapter uses; any other line is added as the last paragraph.
		    // A chapter with no heading takes the book title.
		    if (chapterPattern.matcher(lineBuilder.toString()).find()) 
		    {
		    	addChapter(chapterTitle != null && !chapterTitle.equals("") ? chapterTitle : title, paragraphs);
		    	chapterTitle = lineBuilder.toString();
		    	paragraphs.clear();
		    }
		    else
		    {
		    	paragraphs.add(lineBuilder.toString());
		    	addChapter(chapterTitle != null && !chapterTitle.equals("") ? chapterTitle : title, paragraphs);
		    }
		    lineBuilder.delete(0, lineBuilder.length());
		} catch (FileNotFoundException e) {
			// Read errors are only logged, and chapters then holds whatever was parsed, possibly
			// nothing.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally 
		{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	System.gc();
	}
    
    CharsetDecoder decoder = null;
    protected final CharsetDecoder createDecoder(String encodingName) {
        // Malformed or unmappable bytes are replaced instead of stopping the decode.
        return Charset.forName(encodingName).newDecoder()
	                .onMalformedInput(CodingErrorAction.REPLACE)
	                .onUnmappableCharacter(CodingErrorAction.REPLACE);
	}
    
    public String getTextCode(String testfile) {
		FileInputStream istream = null;
		String code = "";
		try {
			istream = new FileInputStream(testfile);
			byte[] readBuf = new byte[4096];
			UniversalDetector detector = new UniversalDetector(null);
			int nread = 0;
			// Feeds 4 KiB chunks to the detector until it reports a result or the file ends;
			// getDetectedCharset gives null when nothing was recognised.
			while ((nread = istream.read(readBuf)) > 0
					&& !detector.isDone()) {
				detector.handleData(readBuf, 0, nread);
			}
			detector.dataEnd();
			code = detector.getDetectedCharset();
			detector.reset();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(istream);
		}
		return code;
	}
	
	/**
	 * A null name becomes "gbk" and the listed names become "GBK". Any other name passes through
	 * unchanged, BIG5 and EUC-TW too (GBK reads neither), the latter where the platform has it.
	 */
	public String coverEncoding(String inputCode) {
		if (inputCode == null) {
			inputCode = "gbk";
		} else {
			// && binds tighter than ||, so the support check applies only to EUC-TW.
			if (inputCode.equals("GB18030")
					|| inputCode.equals("ISO-2022-CN")
					|| inputCode.equals("EUC-TW") && !Charset.isSupported(inputCode)
					|| inputCode.equals("HZ-GB-2312")) {
				inputCode = "GBK";
			}
		}
		return inputCode;
	}
}
