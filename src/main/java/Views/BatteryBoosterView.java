/*
 * Draws a colored panel with a percentage gauge on its right: a faint 300-degree track arc, a
 * white arc sweeping three degrees per percent, and the percent text inside, plus a count and
 * labels on the left. Percent and count are set through the constructor or setters and read on
 * each onDraw. onDraw appends arcs to two Path fields that persist between draws, and clearArc
 * empties the foreground one so an older sweep is dropped. The panel color comes from UserData,
 * and sizes and offsets are scaled by ratios fetched once from GameManager.
 */
package Views;

import Manager.GameManager;

import Util.UserData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.solbetia.solbetia.R;

public class BatteryBoosterView extends View {

    /**
     * Caller-supplied size, used for the background and the arc box instead of the measured view
     * size.
     */
    private final float pWidth;
    private final float pHeight;
    /**
     * The arc uses it as given, three degrees per unit, while the percent text clamps it to
     * 0..100.
     */
    private int pPercent;
    private int pProbNum;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;

    private RectF rectF;
    private RectF rect;

    private final float arcCenterX;

    private Paint paint;
    private Paint paintOpaque;
    private Paint paintRect;
    private Paint paintBattery;
    private Paint paintPercent;
    private Paint paintFull;

    private Bitmap mBitmapBattery;

    private Path mPath;
    private Path mPathOpaque;

    private Context mContext;

    public BatteryBoosterView(Context context ,
                              float w,
                              float h,
                              int p,
                              int prob) {
        super(context);
        mContext = context;
        pWidth = w;
        pHeight = h;
        pPercent = p;
        pProbNum = prob;

        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);

        // Horizontal center of the arc box; with both ratios 1, width 300 and height 100 it is
        // (300-16) - ((100-16)-16)/2 = 284 - 34 = 250, matching the box from 216 to 284.
        arcCenterX = (pWidth - pScreenRatio*16.0f) - ((pHeight - pScreenRatio*16.0f) - pScreenRatio*16.0f)/2 ;
        init();
    }

    public void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3.0f * pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);

        paintOpaque = new Paint();
        paintOpaque.setAntiAlias(true);
        paintOpaque.setColor(Color.LTGRAY);
        paintOpaque.setStrokeWidth(3.0f * pScreenRatio);
        paintOpaque.setStyle(Paint.Style.STROKE);
        paintOpaque.setShadowLayer(1.0f, 0.0f, 3.0f, Color.BLACK);
        // Alpha 100 out of 255 makes the track fainter than the white foreground arc.
        paintOpaque.setAlpha(100);

        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3.0f * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);

        paintBattery = new Paint();
        paintBattery.setAntiAlias(true);
        paintBattery.setColor(Color.WHITE);
        paintBattery.setStrokeWidth(1.0f * pScreenRatio);
        paintBattery.setStyle(Paint.Style.FILL);
        paintBattery.setTextSize(16.0f * pScreenRatio);
        paintBattery.setShadowLayer(1.0f, 0.0f, 3.0f, Color.BLACK);

        paintPercent = new Paint();
        paintPercent.setAntiAlias(true);
        paintPercent.setColor(Color.WHITE);
        paintPercent.setStrokeWidth(1.0f * pScreenRatio);
        paintPercent.setStyle(Paint.Style.FILL);
        paintPercent.setTextSize(33.0f * pScreenRatio);
        paintPercent.setShadowLayer(1.0f, 0.0f, 3.0f, Color.BLACK);

        paintFull = new Paint();
        paintFull.setAntiAlias(true);
        paintFull.setColor(Color.WHITE);
        paintFull.setStrokeWidth(1);
        paintFull.setStyle(Paint.Style.FILL);
        paintFull.setTextSize(10.0f * pScreenRatio);
        paintFull.setShadowLayer(1.0f, 0.0f, 3.0f, Color.BLACK);

        // The arc box is inset 16 scaled units from the right, top and bottom edges; width 300 and
        // height 100 with ratios 1 give 216..284 across and 16..84 down.
        rectF = new RectF((pWidth - pHeight) + pScreenRatio*16.0f,
                pScreenRatioHeight*16.0f,
                (pWidth - pScreenRatio*16.0f),
                pHeight - pScreenRatioHeight*16.0f);

        rect = new RectF(0.0f,
                0.0f,
                pWidth,
                pHeight);

        // Decoded once here and reused on every draw.
        mBitmapBattery = BitmapFactory.decodeResource(getResources(), R.drawable.battery);

        mPath = new Path();
        mPathOpaque = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawRect(rect, paintRect);

        // Angles run clockwise from the positive x axis, so -280 starts at 80 degrees, just right
        // of the bottom, and the 300-degree track ends at 20 degrees, leaving a 60-degree gap at
        // the lower right. addArc appends to the path without clearing it.
        mPathOpaque.addArc(rectF, -280.0f,300f);
        canvas.drawPath(mPathOpaque, paintOpaque);
        // 50 percent sweeps 150 degrees and 100 fills the whole track; earlier sweeps stay in
        // mPath until clearArc resets it.
        mPath.addArc(rectF, -280.0f,pPercent * 3);
        canvas.drawPath(mPath, paint);

        canvas.drawText(mContext.getResources().getString(R.string.viewbatteryboost),
                        5.0f * pScreenRatio,
                        20.0f * pScreenRatioHeight,
                        paintBattery);

        // The x offset left of the arc center changes with the branch, 39, 18 or 28 scaled units,
        // to suit "100%", "0%" or other values; values above 100 print as 100% and values below 0
        // as 0%.
        if (pPercent >= 100) {
            canvas.drawText(Integer.toString(100) + "%",
                            arcCenterX - 39.0f * pScreenRatio,
                            75.0f * pScreenRatioHeight,
                            paintPercent);
        } else if (pPercent <= 0) {
            canvas.drawText(Integer.toString(0) + "%",
                            arcCenterX - 18.0f * pScreenRatio,
                            75.0f * pScreenRatioHeight,
                            paintPercent);
        } else {
            canvas.drawText(Integer.toString(pPercent) + "%",
                            arcCenterX - 28.0f * pScreenRatio,
                            75.0f * pScreenRatioHeight,
                            paintPercent);
        }
        canvas.drawText("LEFT",
                        arcCenterX - 15.0f * pScreenRatio,
                        90.0f * pScreenRatioHeight,
                        paintFull);

        canvas.drawText("CHARGE",
                        arcCenterX - 20.0f * pScreenRatio,
                        42.0f * pScreenRatioHeight,
                        paintFull);

        // Subtracting the measured width right-aligns the count, so its last digit ends at 70
        // scaled units for any number of digits.
        canvas.drawText(Integer.toString(pProbNum),
                        (70.0f * pScreenRatio)
                                - paintPercent.measureText(Integer.toString(pProbNum)),
                        70.0f * pScreenRatioHeight,
                        paintPercent);

        canvas.drawText(mContext.getResources().getString(R.string.waystoimprove),
                        10.0f * pScreenRatio,
                        90.0f * pScreenRatioHeight,
                        paintFull);

        // The icon's left edge sits 15 scaled units in from the right edge of the panel.
        canvas.drawBitmap(mBitmapBattery,
                          pWidth - 15.0f * pScreenRatio,
                          7.0f * pScreenRatioHeight,
                          paint);

    }

    public int getpPercent() {
        return pPercent;
    }

    public void setpPercent(int pPercent) {
        this.pPercent = pPercent;
    }

    public int getpProbNum() {
        return pProbNum;
    }

    public void setpProbNum(int pProbNum) {
        this.pProbNum = pProbNum;
    }

    /**
     * The next draw then shows only the sweep for the current percent.
     */
    public void clearArc() {
        mPath.reset();
    }

    /**
     * The new color appears on the next draw.
     */
    public void redrawRect() {
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
    }
}
