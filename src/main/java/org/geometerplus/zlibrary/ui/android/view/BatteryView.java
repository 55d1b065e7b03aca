/*
 * Draws a battery indicator: the battery bitmap at a given point, then a filled bar whose width
 * follows the charge level, aligned to the bitmap's right edge. Colour, alpha, inset margin and
 * bar height are set beforehand and kept between draws.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.meizu.flyme.activeview.utils.LogUtil;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

public class BatteryView{


    private int height;
    private float power = 50;
    private Paint bitmapPaint = new Paint();
    private Paint batteryPaint = new Paint();
    private int margin;

    public  BatteryView(){
        batteryPaint.setStrokeWidth(2);
        batteryPaint.setTextSize(2);
    }

    public void setPowser(int power){
        this.power = power;
    }

    public  void draw(Canvas canvas, float x, float y , float strokeWidth, Bitmap battery) {
        if(canvas ==null){
            LogUtil.e("canvas is null");
            return ;
        }
        // Bar width is strokeWidth scaled by power as a percentage: power 50 with strokeWidth 40
        // gives 20.
        float width = power* strokeWidth/100f;
        // The bar's right side sits margin inside the bitmap's right edge: x 10, bitmap width 60
        // and margin 3 give right 67, and with width 20, left 47.
        float right = battery.getWidth() + x - margin;
        float left = right - width;
        float top = y +margin;
        float bottom = top + height;
        canvas.save();
        canvas.drawBitmap(battery,x,y,bitmapPaint);
        RectF rect = new RectF(left , top , right , bottom);
        canvas.drawRect(rect , batteryPaint);
        canvas.restore();
    }

    public void setBatteryColor(ZLColor color) {
        batteryPaint.setColor(ZLAndroidColorUtil.rgb(color));
    }

    public  void setBatteryAlpha(int alpha){
        batteryPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
    }

    public void setMargin(int margin){
        this.margin = margin;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
