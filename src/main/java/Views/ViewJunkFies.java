/*
 * Draws a theme-coloured card with a circular gauge on the left for a percentage and, to its
 * right, an amount and unit to clean. The constructor stores the percent and amount, then init
 * builds the paints, the gauge bounds and the icon once. Each onDraw adds one arc to a grey track
 * path and one arc to the value path, then strokes both. Only clearArc empties the value path, so
 * a caller that changes the percent calls clearArc before the next draw. The setters store values
 * without requesting a redraw.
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

public class ViewJunkFies extends View {

    private Paint paint;
    private Paint paintOpaque;
    private Paint paintRect;
    private Paint paintFull;
    private Paint paintJunk;
    private Paint paintPercent;
    private RectF rectF;
    private RectF rect;

    /* Path (Drawing Arc) */
    private Path mPath;
    private Path mPathOpaque;
    private Bitmap mBitmapTrash;

    // PERCENT
    public int pPercent;
    private float pSize;
    /**
     * This is only a label drawn beside the amount; it never scales pSize.
     */
    private String pUnit = "KB";

    private Context mContext;
    private final float pWidth;
    private final float pHeight;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;
    private final float arcCenterX;

    public ViewJunkFies(Context context, float pwidth, float pheight, int pPercent, float pSizeinKB) {
        super(context);

        mContext = context;
        pWidth = pwidth;
        pHeight = pheight;
        this.pPercent = pPercent;
        pSize = pSizeinKB;
        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);
        // This is the horizontal centre of the gauge box, whose x range runs from 16 *
        // pScreenRatio to pHeight - 16 * pScreenRatio. With a ratio of 1 and pHeight 120 it is 16
        // + 88 / 2 = 60, so the gauge width follows the view height.
        arcCenterX = 16* pScreenRatio + ((pHeight - 16*pScreenRatio - 16*pScreenRatio) / 2);

        init();
    }

    public void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3*pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);

        paintOpaque = new Paint();
        paintOpaque.setAntiAlias(true);
        paintOpaque.setColor(Color.LTGRAY);
        paintOpaque.setStrokeWidth(3*pScreenRatio);
        paintOpaque.setStyle(Paint.Style.STROKE);
        paintOpaque.setShadowLayer(1F,0F,3F,Color.BLACK);
        paintOpaque.setAlpha(100);


        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3 * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);


        paintJunk = new Paint();
        paintJunk.setAntiAlias(true);
        paintJunk.setColor(Color.WHITE);
        paintJunk.setStrokeWidth(1*pScreenRatio);
        paintJunk.setStyle(Paint.Style.FILL);
        paintJunk.setTextSize(16*pScreenRatio);
        paintJunk.setShadowLayer(1F,0F,3F,Color.BLACK);


        paintPercent = new Paint();
        paintPercent.setAntiAlias(true);
        paintPercent.setColor(Color.WHITE);
        paintPercent.setStrokeWidth(1*pScreenRatio);
        paintPercent.setStyle(Paint.Style.FILL);
        paintPercent.setTextSize(33*pScreenRatio);
        paintPercent.setShadowLayer(1F,0F,3F,Color.BLACK);

        paintFull = new Paint();
        paintFull.setAntiAlias(true);
        paintFull.setColor(Color.WHITE);
        paintFull.setStrokeWidth(1);
        paintFull.setStyle(Paint.Style.FILL);
        paintFull.setTextSize(10*pScreenRatio);
        paintFull.setShadowLayer(1F,0F,3F,Color.BLACK);

        // Horizontal insets use the width ratio and vertical insets use the height ratio, so the
        // gauge becomes an ellipse when the two ratios differ.
        rectF = new RectF(16*pScreenRatio, 16* pScreenRatioHeight,pHeight - 16* pScreenRatio, pHeight - 16* pScreenRatioHeight);
        rect = new RectF(0,0,pWidth,pHeight);

        mBitmapTrash = BitmapFactory.decodeResource(getResources(),R.drawable.trash);
        mPath = new Path();
        mPathOpaque = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(rect , paintRect);

        // Arc Opaque
        mPathOpaque.addArc(rectF, -280,300);
        // Android measures angles clockwise from three o'clock, so -280 is the same as 80 degrees,
        // just before the bottom. A 300-degree sweep ends at 20 degrees and leaves a 60-degree gap
        // at the lower right.
        canvas.drawPath(mPathOpaque,paintOpaque);

        // Arc
        // Held to 0..100 like the text, so the arc stays on the 300-degree gauge.
        mPath.addArc(rectF, -280, Math.max(0, Math.min(100, pPercent)) * 3);
        // Each percentage point is 3 degrees, so 40 gives a 120-degree arc that starts where the
        // track starts.
        canvas.drawPath(mPath, paint);

        // The title sits 85 * pScreenRatio in from the right edge. The percent label below takes
        // its x offset left of arcCenterX from its case: 39 for 100 and above, 18 for 0 and below,
        // 28 otherwise. Out-of-range values therefore read 100% or 0%.
        canvas.drawText(mContext.getResources().getString(R.string.viewjunkfiles), pWidth - 85*pScreenRatio, 15* pScreenRatioHeight, paintJunk); // 15

        // Percent ( 0 to 100)
        if (pPercent >= 100)
            canvas.drawText(Integer.toString(100) + "%" , arcCenterX - 39*pScreenRatio , 75* pScreenRatioHeight, paintPercent);  // 75
        else if ( pPercent <= 0)
            canvas.drawText(Integer.toString(0) + "%" , arcCenterX - 18*pScreenRatio , 75* pScreenRatioHeight, paintPercent);  // 75
        else
            canvas.drawText(Integer.toString(pPercent) + "%" , arcCenterX - 28*pScreenRatio , 75* pScreenRatioHeight, paintPercent);  // 75


        // FULL sits under the percentage and STORAGE above it.
        canvas.drawText("FULL" , arcCenterX - 10*pScreenRatio, 90* pScreenRatioHeight, paintFull);
        canvas.drawText("STORAGE", arcCenterX -20*pScreenRatio, 42* pScreenRatioHeight, paintFull);

        // Value + PUNIT + TO CLEAN
        canvas.drawText(String.format("%.0f",pSize), 205*pScreenRatio - paintPercent.measureText(String.format("%.0f",pSize)), 70* pScreenRatioHeight, paintPercent);
        // The amount above is rounded to whole units and right-aligned to end at 205 *
        // pScreenRatio. The unit always starts 5 * pScreenRatio after that point.
        canvas.drawText(pUnit, 210*pScreenRatio, 70* pScreenRatioHeight, paintFull);
        canvas.drawText(mContext.getResources().getString(R.string.viewtoclean), 160*pScreenRatio, 90* pScreenRatioHeight, paintFull);

        // The icon is drawn last, so it covers the card's top-left corner.
        canvas.drawBitmap(mBitmapTrash, 5*pScreenRatio, 5* pScreenRatioHeight, paint);
    }

    public int getpPercent() {
        return pPercent;
    }

    public void setpPercent(int pPercent) {
        this.pPercent = pPercent;
    }

    public float getpSize() {
        return pSize;
    }

    public void setpSize(float pSize) {
        this.pSize = pSize;
    }

    // Clears the arc path, which otherwise keeps accumulating arcs on every draw
    public void clearArc(){
        mPath.reset();
    }

    /**
     * This only reloads the fill colour from the theme and does not invalidate the view.
     */
    public void redrawRect() {

        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

    }

    public String getpUnit() {
        return pUnit;
    }

    public void setpUnit(String p) {
        pUnit = p;
    }
}
