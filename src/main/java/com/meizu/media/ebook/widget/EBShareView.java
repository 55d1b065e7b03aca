/*
 * Renders a book share card (title, author, summary and a footer label inside a double frame) into
 * an offscreen RGB_565 bitmap, then copies that bitmap onto the view. setData stores the text and
 * requests layout. onMeasure sets contentWidth, breaks the summary into segments with splitLines,
 * counts the wrapped rows with getLines, sums every block's height and allocates the bitmap.
 * onDraw then repaints the frame and content into that bitmap on each pass. One textPaint is
 * shared, and each drawing step sets its own size, colour and typeface. saveToFile and share do
 * nothing until a measure pass with data has created the bitmap.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ShareActivity;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;

public class EBShareView extends View {
    private String title;
    private String author;
    private String summary;
    private String placeholder = "";

    private Paint textPaint;
    private Paint borderPaint;
    private Paint dashPaint;
    /**
     * 用于存放整体界面颜色值
     */
    private final int backgroundColor = Color.rgb(255, 252, 246);
    private final int borderColor = Color.rgb(236, 230, 218);
    private final int textColor = Color.rgb(0, 0, 0);
    private final int titleColor = Color.rgb(0, 0, 0);
    private final int dashColor = Color.rgb(205, 185, 164);
    /**
     * Loaded from resources in init; used for both the author line and the footer label.
     */
    private int authorColor;
    /**
     * 用于存放字体大小
     */
    private float contentTextSize = 14;
    private float authorTextSize = 12;
    private float titleTextSize = 16;
    private float brandTextSize = 12;
    /**
     * Placeholder values only; init replaces both with the display metrics.
     */
    private float scaledDensity = 3;
    private float density = getContext().getResources()
            .getDisplayMetrics().density;
    /**
     * Height of the summary block from the last measure, including the extra newline spacing.
     */
    private float totalHeight = 0;
    /**
     * Offset of the bitmap inside the view on every side; it starts at 0 and scaling keeps it 0,
     * so the bitmap is drawn at the origin.
     */
    private int padding = 0;
    /**
     * One slot per summary character, holding the segments built by splitLines; slots after the
     * last segment stay empty or null, and every loop skips them.
     */
    private String[] lines;
    /**
     * 用于存放创建控件的尺寸
     */
    private int contentWidth;
    private float lineSpacing;
    /**
     * Margins are in dp here and become pixels in init.
     */
    private int titleTopMargin = 31;
    private int authorTopMargin = 8;
    private int summaryTopMargin = 0;
    private int bottomMargin = 10;
    private int dividerMargin = 23;
    private int footerHeight = 43;
    private int borderMargin = 16;
    private int borderGap = 2;
    private int horizontalPadding = 25;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Typeface titleTypeface;
    /**
     * Extra vertical space added for each newline by getLines; onMeasure adds it to the summary
     * height.
     */
    private int extraLineSpacing = 0;

    public EBShareView(Context context) {
        super(context);
        init(context);
    }

    public EBShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EBShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The dp and sp fields must be converted once only; each constructor calls init exactly
        // once.
        density = getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        lineSpacing = 10 * density;
        titleTextSize *= scaledDensity;
        authorTextSize *= scaledDensity;
        contentTextSize *= scaledDensity;
        brandTextSize *=scaledDensity;
        // Truncation keeps the text sizes whole; for example 14sp at scaledDensity 2.75 gives
        // 38.5, stored as 38.
        titleTextSize = (int) titleTextSize;
        authorTextSize = (int) authorTextSize;
        contentTextSize = (int) contentTextSize;
        brandTextSize = (int) brandTextSize;
        // A compound assignment on an int narrows the float product back to int; 16dp at density
        // 2.75 becomes 44.
        borderMargin *= density;
        borderGap *= density;
        titleTopMargin *= density;
        authorTopMargin *= density;
        summaryTopMargin *= density;
        bottomMargin *= density;
        footerHeight *= density;
        horizontalPadding *= density;
        // The horizontal text inset also clears the outer frame, the gap and 3 more pixels, so
        // text starts inside the inner frame; at density 3 it is 75 + 48 + 6 + 3 = 132.
        horizontalPadding += borderMargin + borderGap + 2 + 1;
        dividerMargin *= density;
        padding *= density;

        authorColor = getResources().getColor(R.color.text_color_black_40);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This one paint draws every text block and is also passed to drawBitmap in onDraw.
        textPaint.setColor(Color.GRAY);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        // Dashes 6 px on and 6 px off, with phase 1. The stroke width of 2 also enters the
        // vertical spacing in onMeasure and drawContent.
        DashPathEffect effects = new DashPathEffect(new float[] { 6, 6, 6, 6 }, 1);
        dashPaint.setPathEffect(effects);
        dashPaint.setColor(dashColor);

        titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * 主要把实际的书籍数据存储进本类中
     * 
     * @param title
     *            书名
     * @param author
     *            作者名字
     * @param summary
     *            内容
     */
    public void setData(String title, String author, String summary) {
        this.title = title;
        this.author = author;
        this.summary = summary;
        // An empty or null title or author becomes a resource default; the summary is not
        // defaulted, so a null summary keeps onMeasure and onDraw on their early-return paths.
        if (TextUtils.isEmpty(this.title)) {
            this.title = getResources().getString(
                    R.string.ebook_share_view_title_default);
        }
        if (TextUtils.isEmpty(this.author)) {
            this.author = getResources().getString(
                    R.string.ebook_share_view_author_default);
        }

        // onMeasure splits the text and builds the bitmap, so new data needs a new layout pass.
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has supplied a title and a summary.
        if (title == null || summary == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        // The bitmap exists only after a measure pass with data, or not at all after recycle.
        if (bitmap == null) {
            return;
        }
        // The whole card is redrawn into the bitmap on every pass; drawBorder fills the background
        // first, which erases the previous frame.
        drawBorder(bitmapCanvas);
        drawContent(bitmapCanvas);
        canvas.drawBitmap(bitmap, padding, padding, textPaint);
    }

    /**
     * 画出最外层的矩形框
     * 
     * @param canvas
     */
    private void drawBorder(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        borderPaint.setStrokeWidth(2);

        // The bitmap is narrower and shorter than the view by twice the padding, so both
        // rectangles subtract it. For example, a width of 1080 with borderMargin 48 gives an outer
        // frame from 48 to 1032.
        float viewHeight = getHeight();

        canvas.drawRect(borderMargin, borderMargin, getWidth() - borderMargin
                - padding * 2, viewHeight - borderMargin - padding * 2,
                borderPaint);

        // The inner frame is drawn thinner, borderGap pixels inside the outer frame.
        borderPaint.setStrokeWidth(1);

        int offset = borderGap + borderMargin;
        canvas.drawRect(offset, offset, getWidth() - offset - padding * 2,
                getHeight() - offset - padding * 2, borderPaint);
    }

    public void recycle() {
        // After this, onDraw paints only black, and save and share return early until the next
        // onMeasure allocates a new bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    // 遍历文本，将文本切分为排版用的片段
    private void splitLines() {
        // Walks the summary one char at a time and fills lines[lineIndex]. Runs of ASCII chars
        // stay in one segment until a width limit or a following space ends it. Most other chars
        // each become their own segment, and a "\n" becomes a segment of its own. mSpacePost marks
        // an indented first line, and mIsEnterSA records that a newline was just seen. textPaint
        // must already have the content size.
        char[] chars = summary.toCharArray();
        String currentLine;

        float textWidth;
        float indentWidth = contentTextSize * 2;
        // Each char advances lineIndex at most once, so lineIndex never passes i. Slot i is set to
        // "" just below before any use, so the slot being appended to is never null.
        lines = new String[chars.length];
        boolean mIsEnterSA = false;
        boolean mSpacePost = true;
        int lineIndex = 0;
        for (int i = 0; i < chars.length; i++) {
            if (lines[i] == null) {
                lines[i] = "";
            }
            // This is the ASCII branch, for codes 0 to 126.
            if (chars[i] < 127 && chars[i] >= 0) {
                if(String.valueOf(chars[i]).equals("\n")){
                    lines[lineIndex] = "\n";
                    lineIndex++;
                    mIsEnterSA = true;
                    mSpacePost = false;
                }else{
                currentLine = lines[lineIndex];
                // trim turns a lone space or control char into an empty string, so spaces are
                // never stored; they only end a word through the lookahead below.
                currentLine = currentLine + ("" + chars[i]).trim();
                lines[lineIndex] = currentLine;
                // The first ASCII char after a newline turns the paragraph indent back on.
                if (mIsEnterSA) {
                    mIsEnterSA = false;
                    mSpacePost = true;
                }
                textWidth = textPaint.measureText(currentLine);

                float marginLeft = mSpacePost ? indentWidth : 0;

                // A segment closes once it is as wide as contentWidth minus one char and the
                // indent. With contentWidth 816, size 42 and indent 84, an ASCII run closes at 690
                // px.
                if (textWidth >= contentWidth - contentTextSize - marginLeft) {
                    lineIndex++;
                    if (mSpacePost) {
                        mSpacePost = false;
                    }
                } else if (chars.length - 1 > i + 1
                        && (chars[i + 1] == ' ' || chars[i + 1] == 12288)) {
                    lineIndex++;
                    mSpacePost = false;
                }
                }
            } else {
                if(String.valueOf(chars[i]).equals("\n")){
                    lines[lineIndex] = "\n";
                    lineIndex++;
                    mIsEnterSA = true;
                    mSpacePost = false;
                }else{
                    currentLine = lines[lineIndex];
                    currentLine = currentLine + ("" + chars[i]).trim();
                    lines[lineIndex] = currentLine;
                    textWidth = textPaint.measureText(currentLine);

                    final float marginLeft = mSpacePost ? indentWidth : 0;

                    if (textWidth >= contentWidth - contentTextSize
                            - marginLeft) {
                        lineIndex++;
                        if (mSpacePost) {
                            mSpacePost = false;
                        }
                        if (mIsEnterSA) {
                            mIsEnterSA = false;
                            mSpacePost = true;
                        }
                        // After an overflow, the next char starts a fresh segment.
                        continue;
                    }
                    // 下一个字符是标点时不换行，避免标点出现在行首
                    if (i < chars.length - 1) {
                        // Only the unicode block of the next char is checked. For example, "你好。"
                        // splits into "你" and "好。".
                        final Character.UnicodeBlock ub = Character.UnicodeBlock
                                .of(chars[i + 1]);
                        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {
                            continue;
                        }
                    } 
                    // Otherwise each non-ASCII char ends its segment at once.
                    lineIndex++;
                    mSpacePost = false;
                }
            }
        }
    }

    // 获得分行数需要的参数，文字的大小和所占的像素
    private int getLines() {
        // Counts the rows the segments take at contentWidth with the same fit test drawContent
        // uses. A segment that would reach the width starts a new row and is tried again through
        // i--. The result and extraLineSpacing size the summary block in onMeasure.
        extraLineSpacing = 0;
        textPaint.setTextSize(contentTextSize);
        float widthCN = textPaint.measureText("中");
        float widthSpace = textPaint.measureText(" ");
        StringBuffer sbLine = new StringBuffer();

        int lines = 1;
        float tempLength = 0;
        boolean mSpacePost = true;
        boolean mIsEnterSA = false;

        /**
         * 根据分下来的文字的内容计算分行
         */
        for (int i = 0; i < this.lines.length; i++) {
            if(this.lines[i] == null||this.lines[i].equals("")){
                continue;
            }

            // Paragraph indent of two CJK widths is counted once at the start, and again after a
            // row break that follows a newline.
            if (mSpacePost) {
                tempLength += widthCN * 2;
                mSpacePost = false;
            }

            float textLength = textPaint.measureText(this.lines[i]);
            if (tempLength + textLength >= contentWidth) {
                lines++;
                sbLine = new StringBuffer();
                i--;
                if (mIsEnterSA) {
                    mIsEnterSA = false;
                    mSpacePost = true;
                    tempLength = 0;
                } else {
                    tempLength = 0;
                }
                continue;
            } else {
                // A newline fills the current row, so the next segment always breaks. Each newline
                // that is not in the final slot adds 6dp (18 px at density 3).
                if(String.valueOf(this.lines[i]).equals("\n")){
                    tempLength = contentWidth;
                    if(i!=this.lines.length-1){ 
                        extraLineSpacing += 6*density;
                    }
                    mIsEnterSA = true;
                }
            }
            // A segment exactly as wide as one CJK char counts as CJK and gets no trailing space;
            // wider segments such as words get one space width after them.
            if(textPaint.measureText(this.lines[i])!=textPaint.measureText("中")){
                tempLength += textLength + widthSpace;
            } else {
                tempLength += textLength;
            }
            sbLine.append(this.lines[i]);
        }

        return lines;
    }

    /**
     * 画出主要的分享内容
     * 
     * @param canvas
     */
    private void drawContent(Canvas canvas) {
        // Drawing starts just inside the inner frame, at the same 3-pixel inset used by
        // horizontalPadding and onMeasure.
        int startY = borderGap + borderMargin + 2 + 1;
        String tmpTitle = title;
        textPaint.setColor(titleColor);
        textPaint.setTextSize(titleTextSize);
        textPaint.setTypeface(titleTypeface);
        // textPaint already has the title size and typeface, which both the wrap check and
        // findBreakIndex rely on.
        float textLength = textPaint.measureText(title);
        // Any text beyond two lines is cut and ends with "..".
        float length = titleLineWidth();
        int titleLines = 1;
        if (textLength > length) {
            // The first line keeps the chars that fit. The rest forms the second line, whose
            // baseline sits one title size plus 6dp below the first: with a size of 48 at density
            // 3, that is 66 px lower.
            int index = findBreakIndex(title, length, textPaint);
            String secondLine = title.substring(index);
            float secondlen = textPaint.measureText(secondLine);
            if (secondlen > length){
                secondLine = secondLine.substring(0, findBreakIndex(secondLine, length, textPaint));
                secondLine += "..";
            }
            tmpTitle = title.substring(0, index);
            float dropLength = textPaint.measureText(secondLine);
            canvas.drawText(secondLine, horizontalPadding
                    + (contentWidth - dropLength) / 2, startY + titleTopMargin
                    + titleTextSize * 2 + 6 * density , textPaint);
            titleLines++;
        }
        textLength = textPaint.measureText(tmpTitle);
        canvas.drawText(tmpTitle, horizontalPadding
                + (contentWidth - textLength) / 2, startY + titleTopMargin
                + titleTextSize, textPaint);

        // Advances past every title row and the 6dp gap between rows, so the author line starts
        // below the title.
        startY += titleTopMargin + titleTextSize * (titleLines) + (titleLines - 1) * 6 * density;

        String authorBuilder = author;
        if (author != null) {
        	textPaint.setTextSize(authorTextSize);
        	textPaint.setColor(authorColor);
            textLength = textPaint.measureText(author);
            // The author line is capped at 15 author-size chars, or at contentWidth when that plus
            // one char does not fit; at size 36 the cap is 540 px.
            float len = authorTextSize * 15;
            float authorMarginLeft = authorTextSize * 1;
            if (authorMarginLeft + len > contentWidth) {
                len = contentWidth;
            }
            if (textLength > len) {
                int count = findBreakIndex(author, len, textPaint);
                authorBuilder = author.substring(0, count) + "..";
                textLength = textPaint.measureText(authorBuilder);
            }
            canvas.drawText(authorBuilder, horizontalPadding
                    + (contentWidth - textLength) / 2, startY + authorTextSize
                    + authorTopMargin, textPaint);
            startY += authorTextSize + authorTopMargin;
        }

        // The same amounts are added in onMeasure, which keeps the drawn content inside the
        // measured bitmap.
        startY += summaryTopMargin + dividerMargin + dashPaint.getStrokeWidth();

        textPaint.setColor(textColor);
        textPaint.setTextSize(contentTextSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        
        // The first summary baseline lies one content size below the divider space.
        startY += contentTextSize;
        int lineCount = 0;
        int posInnerLine = 0;
        float sumWidth = 0;
        boolean mSpacePost = true;
        float startIndex = 0;
        float widthCN = textPaint.measureText("中");
        
        // A summary under 20 chars that fits on one row is drawn once, centred on the full view
        // width, and the segments are not used.
        if (summary.length()<20 && (textPaint.measureText(summary) < contentWidth)){
            float widthUp = textPaint.measureText(summary);
            float x = (getWidth() - widthUp)/2;
            canvas.drawText(summary, x , startY+(lineCount*(contentTextSize+lineSpacing)), textPaint);
            startY += (int) (6*density); 
        }else{
           
        float widthSpace = textPaint.measureText(" ");

        // Segments are gathered until the next one would reach contentWidth. Then segments
        // posInnerLine to i-1 are drawn as one row, and the leftover width is spread evenly
        // between them.
        for (int i = 0; i < lines.length; i++) {
            if(lines[i] == null||lines[i].equals("")){
                continue;
            }
            float widthInner = textPaint.measureText(lines[i]);
            if (widthInner + sumWidth >= contentWidth) {

                // 当前行从 startIndex（首行缩进）处开始绘制，绘制后恢复为 startWidth
                float startWidth;
                // Either branch leaves startWidth at 0. After a row is drawn, the next row starts
                // at the left edge unless the indent is set again.
                if (startIndex != 0) {
                    startWidth = 0;
                } else {
                    startWidth = startIndex;
                    startIndex = 0;
                }
                for (int j = posInnerLine; j < i; j++) {
                    // A newline moves every later baseline down 6dp and turns the indent back on
                    // for the next paragraph.
                    if(String.valueOf(lines[j]).equals("\n")){
                        startY += (int) (6*density);
                        mSpacePost = true;
                    } else {
                        canvas.drawText(lines[j], horizontalPadding + startIndex,
                                startY + (lineCount * (contentTextSize + lineSpacing)),
                                textPaint);
                    }
                    
                    // The gap is the leftover width divided by the number of gaps. For example,
                    // 816 - 800 = 16 over 5 segments gives 4 px. A negative gap is clamped to 0. A
                    // one-segment row divides by zero in float, giving infinity, which the next
                    // check caps at 0.5.
                    float jin = (contentWidth - sumWidth) / (i - posInnerLine - 1);
                    if(jin<0){
                        jin=0;
                    }
                    if(jin>contentWidth){
                        jin=0.5f;
                    }
                    startIndex = jin + (startIndex + textPaint.measureText(lines[j]));
                    // As in getLines, a segment as wide as one CJK char gets no space after it;
                    // other segments get one space width.
                    if(lines[j].equals("")||textPaint.measureText(lines[j])==textPaint.measureText("过")){
                        startIndex+=0;
                    }else{
                        startIndex += widthSpace;
                    }
                }
                sumWidth = 0;
                startIndex = startWidth;
                posInnerLine = i;
                lineCount++;
                // The segment that overflowed is processed again as the first one of the next row.
                i--;
                continue;
            } else {
                // The indent counts toward the row width as well as the x position.
                if (mSpacePost) {
                    startIndex = widthCN * 2;
                    sumWidth += startIndex;
                    mSpacePost = false;
                } 
                // A newline fills the row, so the next segment forces the row to be drawn.
                if(String.valueOf(lines[i]).equals("\n")){
                    sumWidth=contentWidth;
                    
                    mSpacePost = true;
                   
                }
                if(lines[i].equals("")||textPaint.measureText(lines[i])==textPaint.measureText("中")){
                    sumWidth += widthInner;
                }else{
                    sumWidth += widthInner + widthSpace;
                }
            }
        }
        if (posInnerLine < lines.length) {
            // With startWidth equal to contentWidth, the gap numerator is zero, so the last row
            // keeps its natural spacing and is not stretched.
            float startWidth = contentWidth;
        
            for (int i = posInnerLine; i < lines.length; i++) {
                if(lines[i] == null||lines[i].equals("")){
                    continue;
                }
                if(String.valueOf(lines[i]).equals("\n")){
                    startY += (int) (6*density);
                } else {
                    canvas.drawText(lines[i], horizontalPadding + startIndex, startY
                            + (lineCount * (contentTextSize + lineSpacing)),
                            textPaint);
                }
                
                float jin = (contentWidth - startWidth) / (lines.length - posInnerLine -1);
                if(jin<0){
                    jin=0;
                }
               
                startIndex = jin + (startIndex + textPaint.measureText(lines[i]));
                if(lines[i].equals("")||textPaint.measureText(lines[i])==textPaint.measureText("过")){
                    startIndex+=0;
                }else{
                    startIndex += widthSpace;
                }
                
            }
            lineCount++;
        }
        }
        String footer = "墨香阅览";
       
        // The footer baseline is centred in footerHeight, above the bottom inner frame: the height
        // minus half of (footerHeight - brandTextSize), minus the frame inset.
        float y = (borderMargin + borderGap + 1);
        textPaint.setColor(authorColor);
        textPaint.setTextSize(brandTextSize);
        textPaint.setTypeface(titleTypeface);
        textLength = textPaint.measureText(footer);
        canvas.drawText(footer, (contentWidth - textLength) / 2
                + horizontalPadding, getHeight()
                - (footerHeight - brandTextSize) /2 - y
                - padding * 2, textPaint);

        // Leaves the shared paint black; onDraw then passes it to drawBitmap.
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Each title line is at most 15 content-size characters wide, or contentWidth when 16 of them
     * don't fit.
     */
    private float titleLineWidth() {
        // For example, content size 42 gives 630 px; if contentWidth is 600, then 672 > 600 and
        // the width becomes 600.
        float length = 15 * contentTextSize;
        if (contentTextSize + length > contentWidth) {
            length = contentWidth;
        }
        return length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (title == null || summary == null) {
            // Without data, the raw measure specs pass straight through and the layout work below
            // is skipped.
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Side insets are removed from both sides; 1080 - 2 * 132 gives 816.
        contentWidth = measuredWidth - horizontalPadding * 2 - padding * 2;
        // splitLines and getLines measure with textPaint, so its size must be the content size
        // first.
        textPaint.setTextSize(contentTextSize);

        splitLines();

        int lines = getLines();
        // Rows times the row pitch, less one trailing spacing; 5 rows of 42 + 30 give 5 * 72 - 30
        // = 330.
        int summaryHeight = (int) (lines * (contentTextSize + lineSpacing) - lineSpacing);
        summaryHeight += extraLineSpacing;
        totalHeight = summaryHeight;
        textPaint.setTextSize(titleTextSize);
        int linesCount = 1;

        float titleWidth = textPaint.measureText(title);
        // The width at which drawContent wraps the title decides the second line here too.
        if (titleWidth > titleLineWidth()) {
            linesCount = 2;
        }
        float titleHeight = titleTextSize * linesCount;
        // Each extra title row adds one lineSpacing.
        linesCount--;
        int height = (int) (linesCount * lineSpacing + titleHeight
                + titleTopMargin + borderMargin + borderGap + 2 + 1
                + totalHeight);

        if (author != null) {
            height += authorTextSize + authorTopMargin;
        }

        height += summaryTopMargin + dividerMargin + dashPaint.getStrokeWidth();

        height += bottomMargin + dashPaint.getStrokeWidth() + footerHeight;

        // height already includes the top frame inset; adding the inset again reserves the same
        // space at the bottom.
        int bmpHeight = borderMargin + borderGap + 2 + 1 + height;

        // When the card is shorter than the visible area, the parent is centred in its container.
        // The parent's layout params must be FrameLayout.LayoutParams, or this cast throws.
        if (bmpHeight < ScreenUtils.getScreenHeight(getContext())
                - EBookUtils.getSplitActionBarHeight(getContext())
                - EBookUtils.getActionBarHeight()
                - EBookUtils.getStatusHeight(getContext())) {
            ((FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams()).gravity = Gravity.CENTER;
        }
        // The bitmap is created only when none exists, so later measures keep the existing bitmap
        // and its size until recycle clears it.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(measuredWidth - padding * 2,
                    bmpHeight, Bitmap.Config.RGB_565);
            bitmapCanvas = new Canvas(bitmap);
        }
        setMeasuredDimension(measuredWidth, padding * 2 + bmpHeight);

    }

    /**
     * Writes the bitmap as a PNG under path/EBook/ when toast is true, or under
     * path/EBook/.imageEK/ when it is false. It returns false if there is no bitmap or if any
     * exception occurs.
     */
    public boolean saveToFile(String path, String pictureName, boolean toast) {
        if (bitmap == null) {
            return false;
        }
        String[] name = path.split("/");
        String pitureName = name[name.length - 1];
        String ePath = path+"/EBook/";
        if(!toast){
            ePath += ".imageEK/";
        }
        File file = new File(ePath);
        // A plain file at the directory path is deleted first so that mkdirs can create the
        // directory.
        if(file.exists() && file.isFile()){
            file.delete();
        }
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(ePath + pictureName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            if(toast){
                CompleteToast.makeText(getContext().getApplicationContext(), "图片已保存", Toast.LENGTH_SHORT).show();
            }
            /* force media scanner to scan image file */
            Uri uri = Uri.fromFile(file);
            // The broadcast asks the media scanner to index the new image so that galleries can
            // find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            getContext().sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void share() {
        if (bitmap == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image");
        String tar = ShareActivity.mPicturePath;
        String fileName = "imageEK.png";
        // The image is saved silently into the hidden folder; the path built below must match the
        // no-toast directory used by saveToFile.
        boolean success = saveToFile(tar,fileName,false);
        if(success){
            File share = new File(tar+"/EBook/.imageEK/"+fileName);
            Uri uri = Uri.fromFile(share);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The intent returned by EBookUtils.formatFileProviderPicIntent replaces the plain
            // file-URI intent, and that returned intent is the one the chooser starts.
            shareIntent = EBookUtils.formatFileProviderPicIntent(getContext(), share, shareIntent);
            getContext().startActivity(
                    Intent.createChooser(shareIntent,
                            getContext().getString(R.string.share_to)));
        }
       
    }

    /**
     * Adds up the width of each char in turn and returns the index of the first char that pushes
     * the total past len, or src.length() when everything fits; an empty string gives 0. For
     * example, with 48 px chars and len 630, 13 chars total 624 and the 14th reaches 672, so the
     * result is 13.
     */
    private int findBreakIndex(String src, float len, Paint paint) {
        int index = 0;
        float lengthTemp = 0;
        for (int i = 0; i < src.length(); i++) {
            String sourceString = src.substring(i, i + 1);
            lengthTemp += paint.measureText(sourceString);
            if (lengthTemp > len) {
                index = i;
                return index;
            } else {
                index = src.length();
            }
        }
        return index;
    }

  
}
