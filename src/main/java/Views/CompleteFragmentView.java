/*
 * Draws a completion panel: a white-bordered box filled with the theme colour, three white arcs
 * that turn like a loading gear, and then a two-stroke check mark and a "complete" caption with a
 * rate button below it. A driver turns the gear with setpPercent, which clears the arc paths so
 * the next onDraw adds them again at the new angle. The driver reveals the later parts by
 * switching on the drawLeft, drawRight and drawText flags. None of these calls schedules a redraw,
 * so the caller must cause one. A finger lifted over the rate button while it is shown is passed
 * to the listener set through setClickListenerView.
 */
package Views;

import Manager.GameManager;

import Util.UserData;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solbetia.solbetia.R;

public class CompleteFragmentView extends View {

    private Paint paintBack;
    private Paint paintBorder;
    private Paint paintText;
    private Paint paintTextRate;
    private Paint paint;
    private RectF rect, rectBack, rectBorder, rectStar;
    /**
     * Used as the side of the square box the gear arcs are drawn in. The constructor sets it to
     * two thirds of the width, so a width of 300 gives 200.
     */
    private float CIRCLE_RAD = 100;
    private float pHeight = 0;
    private float pWidth = 0;
    /**
     * Gear rotation in degrees. setpPercent adds to it, and each arc's start angle is offset by
     * it.
     */
    private float offsetAngle = 0;
    private float centerX = 0, centerY = 0;
    /**
     * Scale factor for sizes and offsets. Both it and pScreenRatioHeight are read from
     * getScreenRatioHeight.
     */
    private final float pScreenRatio;
    private float pScreenRatioHeight;
    private Context mContext;
    private Path mPath, mPath1, mPath2, mPath3, mPath4, mPath5;

    /**
     * Public, and also changed through the drawLeftLine, drawRightLine and drawText calls,
     * resetCanvas and the setters. onDraw reads these flags on every pass.
     */
    public Boolean drawLeft = false;
    public Boolean drawRight = false;
    public Boolean drawText = false;

    // callback for clicks on the rate button
    public interface OnClickListener {
        /**
         * The view passes true on every call, and it calls this only while the user has not yet
         * rated.
         */
        public void OnClickListenerView(Boolean hasRated);
    }

    /**
     * onTouchEvent calls this listener directly, so it must be set before the rate button is
     * shown.
     */
    private OnClickListener mOnClickListener;

    /**
     * Worked example, with width 300 and height 600: CIRCLE_RAD is 200, centerX is 150 and centerY
     * is 300 - 166.7 = 133.3. That is the same vertical shift onDraw applies before it draws the
     * gear.
     */
    public CompleteFragmentView(Context context, float width, float height){
        super(context);

        mContext = context;
        pScreenRatio = GameManager.getInstance().getScreenRatioHeight(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);
        pWidth = width;
        pHeight = height;

        CIRCLE_RAD = pWidth/1.5f;
        centerX = pWidth/2;
        centerY = pHeight/2-CIRCLE_RAD/1.2f;

        init();
    }

    /**
     * Builds every paint, rectangle and path from the ratio and sizes set in the constructor, so
     * it must run after they are assigned. Calling it again replaces the paints and empties the
     * paths.
     */
    public void init() {
        // Runs before the theme colour is read for paintBack and paintTextRate. Color.parseColor
        // throws IllegalArgumentException if that string is not a valid colour.
        UserData.getInstance().init(mContext);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5 * pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStrokeWidth(5 * pScreenRatio);
        paintBorder.setStyle(Paint.Style.FILL);

        paintBack = new Paint();
        paintBack.setAntiAlias(true);
        paintBack.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintBack.setStrokeWidth(5 * pScreenRatio);
        paintBack.setStyle(Paint.Style.FILL);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.WHITE);
        paintText.setStrokeWidth(1 * pScreenRatio);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(18*pScreenRatio);
        paintText.setShadowLayer(1f, 0f, 3f, Color.BLACK);

        paintTextRate = new Paint();
        paintTextRate.setAntiAlias(true);
        paintTextRate.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintTextRate.setStrokeWidth(1 * pScreenRatio);
        paintTextRate.setStyle(Paint.Style.FILL);
        paintTextRate.setTextSize(12*pScreenRatio);

        // Square gear box centred horizontally and inset 20 scaled units. With width 300 and a
        // ratio of 1 it spans x 70..230 and y 20..180, a 160-unit square centred at (150, 100).
        rect = new RectF(pWidth / 2 - CIRCLE_RAD / 2 + 20*pScreenRatio , 20*pScreenRatio,
                pWidth / 2 + CIRCLE_RAD / 2 - 20*pScreenRatio, CIRCLE_RAD - 20*pScreenRatio);
        rectBack = new RectF(2*pScreenRatio, 2*pScreenRatio, pWidth-2*pScreenRatio, pHeight-2*pScreenRatio);
        rectBorder = new RectF(0,0,pWidth,pHeight);
        // Rate button box anchored at the origin, placed later by a canvas translate. With width
        // 300 it measures 100 by 37.5.
        rectStar = new RectF(0,0,pWidth/3, pWidth/8);

        mPath = new Path();
        mPath1 = new Path();
        mPath2 = new Path();
        mPath3 = new Path();
        mPath4 = new Path();
        mPath5 = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw main box
        canvas.drawRect(rectBorder, paintBorder);
        canvas.drawRect(rectBack, paintBack);

        // draw 3 teeth of loading gear
        canvas.translate(0, pHeight/2-CIRCLE_RAD/1.2f);
        // The start angles -400, -520 and -280 are 120° apart and each arc sweeps 100°, which
        // gives three arcs with 20° gaps between them. addArc appends to the path, so setpPercent
        // must reset the paths between frames or old arcs stay in the drawing.
        mPath1.addArc(rect, offsetAngle - 400, 100);
        canvas.drawPath(mPath1, paint);
        mPath2.addArc(rect, offsetAngle - 520, 100);
        canvas.drawPath(mPath2, paint);
        mPath.addArc(rect, offsetAngle - 280, 100);
        canvas.drawPath(mPath, paint);


        // draw short stroke of the check mark
        if(drawLeft){
            // The stroke runs from 30 left and 20 below the gear centre to 5 left and 30 below it.
            // The long stroke starts at 8 left, so the two strokes overlap at the bottom tip.
            canvas.drawLine(rect.centerX() - 30*pScreenRatio, rect.centerY() + 20* pScreenRatioHeight,
                    rect.centerX() - 5*pScreenRatio, rect.centerY()+30* pScreenRatioHeight, paint);
        }

        // draw long stroke of the check mark
        if(drawRight){
            canvas.drawLine(rect.centerX() - 8*pScreenRatio, rect.centerY()+30* pScreenRatioHeight,
                    rect.centerX() + 25*pScreenRatio, rect.centerY()-25* pScreenRatioHeight, paint);
        }

        // draws info text above button
        if(drawText){
            // text
            canvas.drawText(mContext.getResources().getString(R.string.complete),
                    centerX - paintText.measureText(mContext.getResources().getString(R.string.complete)) / 2,
                    rect.centerY()/2 + rect.height() + 10 * pScreenRatioHeight, paintText);


                // rate now button
                canvas.translate((pWidth/2) - rectStar.width()/2, rect.centerY()/2 + rect.height() + 30 * pScreenRatioHeight);
                // Together with the gear shift, the translate above places rectStar centred
                // horizontally; with width 300 its left edge sits at 100. The button shows only
                // while UserData reports no rating, which is the same check onTouchEvent uses.
                if (!UserData.ismHasRated()) {

                    canvas.drawRoundRect(rectStar, 6*pScreenRatio, 6*pScreenRatioHeight, paintBorder);
                    // Centres the label horizontally in the button, with its baseline 5 scaled
                    // units below the button's middle.
                    canvas.drawText(mContext.getResources().getString(R.string.ratenow),
                            rectStar.centerX() - paintTextRate.measureText(mContext.getResources().getString(R.string.ratenow)) / 2,
                            rectStar.centerY() + 5 * pScreenRatioHeight, paintTextRate);
                }

        }


    }

    /**
     * Returning true for every event, including ACTION_DOWN, is what lets the ACTION_UP checked
     * here reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // X bounds reduce to width / 3 .. 2 * width / 3, e.g. 100..200 for width 300. Y bounds
        // add up the two translates that onDraw applies before drawing the button.
        if(event.getAction() == MotionEvent.ACTION_UP && drawText && !UserData.ismHasRated()) {
            // Worked example, with width 300, height 600 and a ratio of 1: 133.3 + 50 + 160 + 30
            // gives a top of 373.3 and a bottom of 410.8.
            float buttonTop = pHeight/2-CIRCLE_RAD/1.2f + rect.centerY()/2 + rect.height() + 30 * pScreenRatioHeight;
            // bounds of the rate now button, which only counts while it is drawn
            if (event.getX() >= rectStar.centerX() - rectStar.width() / 2 + pWidth / 2 - rectStar.width() / 2
                    && event.getX() <= rectStar.centerX() + pWidth / 2 - rectStar.width() / 2 + rectStar.width() / 2
                    && event.getY() >= buttonTop
                    && event.getY() <= buttonTop + rectStar.height()) {
                mOnClickListener.OnClickListenerView(true);
            }
        }
        return true; // consume all touch events
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setClickListenerView(OnClickListener mListener) {
        mOnClickListener = mListener;
    }

    // advances the gear rotation angle
    public void setpPercent(float pPercent) {

        // Degrees to add per call; for example, 5 per frame turns the gear 5° each frame.
        offsetAngle+=pPercent;

        // reset path object for new draw
        mPath.reset();
        mPath1.reset();
        mPath2.reset();
        mPath3.reset();
        mPath4.reset();
        mPath5.reset();
    }

    public void drawLeftLine(){
        drawLeft = true;
    }

    public void drawRightLine(){
        drawRight = true;
    }

    public void drawText(){
        drawText = true;
    }

    /**
     * Hides the check mark, the caption and the button. The gear angle and the arc paths are left
     * as they are.
     */
    public void resetCanvas() {
        drawLeft = false;
        drawRight = false;
        drawText = false;
    }

    public Boolean getDrawLeft() {
        return drawLeft;
    }

    public void setDrawLeft(Boolean drawLeft) {
        this.drawLeft = drawLeft;
    }

    public Boolean getDrawRight() {
        return drawRight;
    }

    public void setDrawRight(Boolean drawRight) {
        this.drawRight = drawRight;
    }

    public Boolean getDrawText() {
        return drawText;
    }

    public void setDrawText(Boolean drawText) {
        this.drawText = drawText;
    }



}
