/*
 * Draws a colored tile menu whose layout depends on UserData.ismHasPurchased. When the flag is
 * true it draws three tiles, a full-height left tile and two stacked right tiles; when it is false
 * it draws four quadrant tiles with an extra "REMOVE ADS" label. Each tile gets a fixed label
 * centered on it. Touches are reported through OnClickListenerAds as four quadrant flags,
 * whichever layout is drawn, so in the three-tile layout a lift on the lower half of the left tile
 * reports bottomLeft. The tile color comes from UserData in init and redrawRect.
 */
package Views;

import Manager.GameManager;

import Util.UserData;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class BootupBoostView extends View {

    /**
     * Caller-supplied size, used for the tile bounds and the touch quadrants instead of the
     * measured view size.
     */
    private final float pWidth;
    private final float pHeight;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;

    private final float canvasCenterX;

    private Paint paintRemoveAds;
    private Paint paintRect;

    private Context mContext;

    private RectF rectLeftTop;
    private RectF rectLeftBottom;
    private RectF rectRightTop;
    private RectF rectRightBottom;

    /**
     * One listener is kept; a later call to the setter replaces it, and with null no callback
     * runs.
     */
    private OnClickListenerAds mOnClickListener;

    /**
     * Flags come in the order topLeft, bottomLeft, topRight, bottomRight.
     */
    public interface OnClickListenerAds {
        void OnClickListenerAdsView(Boolean topLeft ,
                                    Boolean bottomLeft,
                                    Boolean topRight ,
                                    Boolean bottomRight);
    }

    public BootupBoostView(Context context ,
                              float w,
                              float h) {
        super(context);
        pWidth = w;
        pHeight = h;


        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);

        canvasCenterX = w/2;

        init();
    }

    public void init() {

        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3.0f * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);

        paintRemoveAds = new Paint();
        paintRemoveAds.setAntiAlias(true);
        paintRemoveAds.setColor(Color.WHITE);
        paintRemoveAds.setStrokeWidth(1.0f * pScreenRatio);
        paintRemoveAds.setStyle(Paint.Style.FILL);
        paintRemoveAds.setTextSize(14.0f * pScreenRatio);
        paintRemoveAds.setShadowLayer(1.0f, 0.0f, 2.0f, Color.BLACK);

        // The purchase flag is read here to choose which rectangles are built; rectLeftBottom is
        // created only in the four-tile branch, and onDraw draws it only in its matching branch.
        if(UserData.ismHasPurchased()){

            // With width 400 and height 200 this gives a left tile of 0..198 by 0..200 and right
            // tiles of 202..400 by 0..98 and by 102..200.
            rectLeftTop = new RectF(0.0f,
                    0.0f,
                    pWidth/2 - 2,
                    pHeight);

            rectRightTop = new RectF(pWidth/2 + 2,
                    0.0f,
                    pWidth,
                    pHeight/2 - 2);

            rectRightBottom = new RectF(pWidth/2 + 2,
                    pHeight/2 + 2,
                    pWidth,
                    pHeight);
        }else{
            // Four quadrants with 4-pixel gaps between them, e.g. width 400 and height 200 gives a
            // top-left tile of 0..198 by 0..98.
            rectLeftTop = new RectF(0.0f,
                    0.0f,
                    pWidth/2 - 2,
                    pHeight/2 - 2);

            rectRightTop = new RectF(pWidth/2 + 2,
                    0.0f,
                    pWidth,
                    pHeight/2 - 2);

            rectRightBottom = new RectF(pWidth/2 + 2,
                    pHeight/2 + 2,
                    pWidth,
                    pHeight);

            rectLeftBottom = new RectF(0.0f,
                    pHeight/2 + 2,
                    pWidth/2 - 2,
                    pHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The flag is read again on every draw, and set reapplies the full-height bounds to
        // rectLeftTop before it is drawn.
        if(UserData.ismHasPurchased()){
            rectLeftTop.set(0.0f,
                    0.0f,
                    pWidth/2 - 2,
                    pHeight);


            canvas.drawRect(rectLeftTop, paintRect);
            canvas.drawRect(rectRightTop, paintRect);
            canvas.drawRect(rectRightBottom, paintRect);

            // Each label is centered horizontally by subtracting half its measured width; the
            // tile's center is used as the baseline, so the text sits just above the middle.
            canvas.drawText("SHARE APP",
                    rectRightTop.centerX() - paintRemoveAds.measureText("SHARE APP")/2,
                    rectRightTop.centerY(),
                    paintRemoveAds);

            canvas.drawText("CHANGE THEME",
                    rectRightBottom.centerX() - paintRemoveAds.measureText("CHANGE THEME")/2,
                    rectRightBottom.centerY(),
                    paintRemoveAds);

            canvas.drawText("OPTIMIZE BOOT",
                    rectLeftTop.centerX() - paintRemoveAds.measureText("OPTIMIZE BOOT")/2,
                    rectLeftTop.centerY(),
                    paintRemoveAds);
        }else {
            canvas.drawRect(rectLeftTop, paintRect);
            canvas.drawRect(rectLeftBottom, paintRect);
            canvas.drawRect(rectRightTop, paintRect);
            canvas.drawRect(rectRightBottom, paintRect);

            canvas.drawText("SHARE APP",
                    rectRightTop.centerX() - paintRemoveAds.measureText("SHARE APP")/2,
                    rectRightTop.centerY(),
                    paintRemoveAds);

            canvas.drawText("CHANGE THEME",
                    rectRightBottom.centerX() - paintRemoveAds.measureText("CHANGE THEME")/2,
                    rectRightBottom.centerY(),
                    paintRemoveAds);

            canvas.drawText("OPTIMIZE BOOT",
                    rectLeftTop.centerX() - paintRemoveAds.measureText("OPTIMIZE BOOT")/2,
                    rectLeftTop.centerY(),
                    paintRemoveAds);

            canvas.drawText("REMOVE ADS",
                    rectLeftBottom.centerX() - paintRemoveAds.measureText("REMOVE ADS")/2,
                    rectLeftBottom.centerY(),
                    paintRemoveAds);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // This uses the same half-width, half-height split as the tiles, with x and y exactly at
        // half counting as left and top. Exactly one of the four flags is true per lift inside the
        // view; a lift outside it reports nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {

            if (event.getX() <= pWidth / 2.0f) {

                if(mOnClickListener!=null) {

                    if (event.getY() <= pHeight / 2.0f) {
                        mOnClickListener.OnClickListenerAdsView(true, false, false, false);
                    } else {
                        mOnClickListener.OnClickListenerAdsView(false, true, false, false);
                    }
                }

            } else {

                if(mOnClickListener!=null) {

                    if (event.getY() <= pHeight / 2.0f) {
                        mOnClickListener.OnClickListenerAdsView(false, false, true, false);
                    } else {
                        mOnClickListener.OnClickListenerAdsView(false, false, false, true);
                    }
                }
            }
        }
        // Returning true for every event keeps the gesture coming to this view so its ACTION_UP
        // arrives here.
        return true;
    }

    public void setClickListenerAdsView(OnClickListenerAds listener){
        mOnClickListener =  listener;
    }


    /**
     * The new color appears on the next draw.
     */
    public void redrawRect() {
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
    }
}
