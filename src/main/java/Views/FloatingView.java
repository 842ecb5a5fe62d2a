/*
 * Draws a "scanning" indicator: two concentric rings of three theme-coloured arcs each, turning in
 * opposite directions, above a centred caption. setpPercent moves both angles and clears all six
 * paths. onDraw then appends each arc at its current angle and draws it, so setpPercent must run
 * before each redraw to keep old arcs out. The view never invalidates itself.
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
import android.view.View;

import com.solbetia.solbetia.R;

public class FloatingView extends View {

    private Paint paint;
    private Paint paintText;
    private RectF rect, rect1;
    private float CIRCLE_RAD = 100;
    private float pHeight, pWidth = 0;
    private float offsetAngle = 0;
    private float offsetAngle1 = 0;
    private float centerX = 0, centerY = 0;
    private final float pScreenRatio;
    private Context mContext;
    private Path mPath, mPath1, mPath2, mPath3, mPath4, mPath5;

    public FloatingView(Context context, float width, float height){
        super(context);

        mContext = context;
        pWidth = width;
        pHeight = height;
        pScreenRatio = GameManager.getInstance().getScreenRatioHeight(context);

        // The ring boxes are twice the height on a side; a height of 100 gives 200. centerX and
        // centerY are the middle of the view and place only the caption.
        CIRCLE_RAD = height*2;
        centerX = width/2;
        centerY = height/2;

        init();
    }

    public void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paint.setStrokeWidth(5 * pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintText.setStrokeWidth(1 * pScreenRatio);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(18*pScreenRatio);
        paintText.setShadowLayer(1f, 0f, 3f, Color.BLACK);


        // Outer ring inset 10 scaled units, inner ring inset 20, both centred at half the width.
        // With width 300, height 100 and a ratio of 1, rect1 spans x 60..240 and rect spans x
        // 70..230.
        rect1 = new RectF(pWidth / 2 - CIRCLE_RAD / 2 + 10*pScreenRatio , 10*pScreenRatio,
                pWidth / 2 + CIRCLE_RAD / 2 - 10*pScreenRatio, CIRCLE_RAD - 10*pScreenRatio);
        rect = new RectF(pWidth / 2 - CIRCLE_RAD / 2 + 20*pScreenRatio , 20*pScreenRatio,
                pWidth / 2 + CIRCLE_RAD / 2 - 20*pScreenRatio, CIRCLE_RAD - 20*pScreenRatio);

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


        // inner 3 gears
        mPath1.addArc(rect, offsetAngle - 400, 100);
        canvas.drawPath(mPath1, paint);
        mPath2.addArc(rect, offsetAngle - 520, 100);
        canvas.drawPath(mPath2, paint);
        mPath.addArc(rect, offsetAngle - 280, 100);
        canvas.drawPath(mPath, paint);

        // outer 3 gears
        mPath3.addArc(rect1, offsetAngle1 - 400, 100);
        canvas.drawPath(mPath3, paint);
        mPath4.addArc(rect1, offsetAngle1 - 520, 100);
        canvas.drawPath(mPath4, paint);
        mPath5.addArc(rect1, offsetAngle1 - 280, 100);
        canvas.drawPath(mPath5, paint);


        // scanning text
        canvas.drawText(mContext.getResources().getString(R.string.scanning),
                centerX - paintText.measureText(mContext.getResources().getString(R.string.scanning)) / 2,
                centerY + 28*pScreenRatio, paintText);

    }

    public void setpPercent(float pPercent) {

        offsetAngle+=pPercent;
        // The outer ring turns the other way at 1.5 times the rate: a call with 4 moves the inner
        // ring by +4° and the outer ring by -6°.
        offsetAngle1-=1.5f * pPercent;

        // reset path object for new draw
        mPath.reset();
        mPath1.reset();
        mPath2.reset();
        mPath3.reset();
        mPath4.reset();
        mPath5.reset();
    }


}
