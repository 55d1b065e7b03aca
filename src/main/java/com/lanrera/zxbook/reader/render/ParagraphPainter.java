package com.lanrera.zxbook.reader.render;

import com.lanrera.zxbook.R;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.DensityUtils;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.List;

public class ParagraphPainter {
    private Paint textPaint = new Paint();

    public ParagraphPainter() {
        textPaint.setUnderlineText(false);
        textPaint.setStrikeThruText(false);
        textPaint.setLinearText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResourceUtils.getDimension(R.dimen.zx_distance_12));
    }

    private int getTextMarginTop() {
        if (ReadingConfig.getInstance().isLandscape()) {
            return ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_13);
        } else {
            return DensityUtils.scaleForDensity(ResourceUtils.getDimension(R.dimen.zx_distance_13));
        }
    }

    private int getTextMarginLeft() {
        if (ReadingConfig.getInstance().isLandscape()) {
            return  DensityUtils.scaleForDensity(ResourceUtils.getDimension(R.dimen.zx_distance_20));
        } else {
            return ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_20);
        }
    }

    public void drawParagraphs(Canvas canvas, String paragraph) {
        textPaint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getTextColor());
        List<String> lines = BitmapPool.splitLines(paragraph,ReadingConfig.getInstance().getWindowWidth()-getTextMarginLeft()*2,1,textPaint);
        for(int i=0;i<lines.size();i++){
            drawTextSkipHyphens(canvas,getTextMarginLeft(),(int)textPaint.getTextSize()+getTextMarginTop(), lines.get(i).toCharArray(),0,lines.get(i).length(),textPaint);
        }
        
    }

    private void drawTextSkipHyphens(Canvas canvas, int x, int y, char[] text, int index, int count, Paint paint){
        boolean hasHyphens = false;
        for (int i=index;i<index+count;i++){
            if (text[i]=='\u00AD'){
                hasHyphens = true;
                break;
            }
        }
        if (!hasHyphens){
            canvas.drawText(text, index, count, x, y,paint);
        } else {
            char[] s = new char[count];
            int len = 0;
            for (int i=index; i<index+count; i++){
                char ch = text[i];
                if (ch=='\u00AD'){
                    continue;
                }
                s[len++] = ch;
            }
            canvas.drawText(s, 0, len,x, y, paint);
        }
    }
}
