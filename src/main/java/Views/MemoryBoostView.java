/*
 * Draws a memory-boost card: a theme-coloured background, and a grey 300° track with a white arc
 * over it showing the in-use percentage. The percentage and its labels sit at the gauge's centre,
 * and the amount that can be freed, with its unit, sits on the right. The constructor and setters
 * only store values. onDraw appends a new arc to mPath each time, and clearArc empties that path;
 * without it, arcs from earlier percentages stay in the drawing. redrawRect re-reads the theme
 * colour.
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

public class MemoryBoostView extends View {
    private Context mContext;
    private final float pWidth, pHeight, pScreenRatio, pScreenRatioHeight, arcCenterX;
    private Paint paint, paintRect, paintMemory, paintPercent, paintFull, paintOpaque;
    private RectF rectF, rect;
    private Bitmap mBitmapMemory;
    private int pPercent;
    private float pSize;
    private Path mPath, mPathOpaque;
    /**
     * Unit text drawn just right of the size number, "KB" unless setPunit changes it.
     */
    private String punit = "KB";


    public MemoryBoostView(Context context, float wi, float he, int percent, float size){
        super(context);

        this.mContext = context;
        this.pWidth = wi;
        this.pHeight = he;
        this.pPercent = percent;
        this.pSize = size;

        this.pScreenRatio = GameManager.getInstance().getScreenRatioWidth(mContext);
        this.pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(mContext);
        // Horizontal centre of the gauge box. It works out to half the height; for example, height
        // 120 with a ratio of 1 gives 16 + 44 = 60.
        this.arcCenterX = 16*pScreenRatio + (pHeight - 16*pScreenRatio - 16*pScreenRatio) / 2;

        init();
    }

    public void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);

        paintOpaque = new Paint();
        paintOpaque.setAntiAlias(true);
        paintOpaque.setColor(Color.LTGRAY);
        paintOpaque.setStrokeWidth(3 * pScreenRatio);
        paintOpaque.setStyle(Paint.Style.STROKE);
        paintOpaque.setShadowLayer(1f, 0f, 3f, Color.BLACK);
        paintOpaque.setAlpha(100);


        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3 * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);

        paintMemory = new Paint();
        paintMemory.setAntiAlias(true);
        paintMemory.setColor(Color.WHITE);
        paintMemory.setStrokeWidth(1 * pScreenRatio);
        paintMemory.setStyle(Paint.Style.FILL);
        paintMemory.setTextSize(16*pScreenRatio);
        paintMemory.setShadowLayer(1f, 0f, 3f, Color.BLACK);

        paintPercent = new Paint();
        paintPercent.setAntiAlias(true);
        paintPercent.setColor(Color.WHITE);
        paintPercent.setStrokeWidth(1 * pScreenRatio);
        paintPercent.setStyle(Paint.Style.FILL);
        paintPercent.setTextSize(33*pScreenRatio);
        paintPercent.setShadowLayer(1f, 0f, 3f, Color.BLACK);

        paintFull = new Paint();
        paintFull.setAntiAlias(true);
        paintFull.setColor(Color.WHITE);
        paintFull.setStrokeWidth(1);
        paintFull.setStyle(Paint.Style.FILL);
        paintFull.setTextSize(10*pScreenRatio);
        paintFull.setShadowLayer(1f, 0f, 3f, Color.BLACK);

        // The gauge box is sized by the height, not the width, and sits at the left of the card
        // inset 16 scaled units. Height 120 gives 16..104 on both axes.
        rectF = new RectF(16 * pScreenRatio, 16 * pScreenRatioHeight,
                pHeight - 16 * pScreenRatio, pHeight - 16 * pScreenRatioHeight);

        rect = new RectF(0,0,pWidth,pHeight);

        mBitmapMemory = BitmapFactory.decodeResource(this.getResources(), R.drawable.boost);

        mPath = new Path();
        mPathOpaque = new Path();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        canvas.drawRect(rect, paintRect);

        // draw opaque arc
        mPathOpaque.addArc(rectF, -280, 300);
        // The track starts at -280°, the same direction as 80° (angles run clockwise from 3
        // o'clock), just right of the bottom. It sweeps 300° round to 20°, leaving a 60° gap at
        // the lower right.
        canvas.drawPath(mPathOpaque, paintOpaque);

        // draw arc, length of percent
        mPath.addArc(rectF, -280, pPercent*3);
        // Three degrees per percent, so 100 fills the 300° track; 50 sweeps 150°.
        canvas.drawPath(mPath, paint);

        // title text
        canvas.drawText(mContext.getResources().getString(R.string.viewmemoryboost),
                pWidth - 120 * pScreenRatio, pScreenRatioHeight * 20, paintMemory);

        // percent of memory in use text
        if (pPercent >= 100) {
            // The shown value is held to 0..100. The left offset shrinks with the text width: 39
            // for "100%", 28 for other values and 18 for "0%".
            canvas.drawText(Integer.toString(100) + "%", arcCenterX - 39 * pScreenRatio, pScreenRatioHeight * 75, paintPercent);
        } else if (pPercent <= 0) {
            canvas.drawText(Integer.toString(0) + "%", arcCenterX - 18 * pScreenRatio, pScreenRatioHeight * 75, paintPercent);
        } else {
            canvas.drawText(Integer.toString(pPercent) + "%", arcCenterX - 28 * pScreenRatio, pScreenRatioHeight * 75, paintPercent);
        }

        // label text
        canvas.drawText("IN USE", arcCenterX - 15*pScreenRatio, 90 * pScreenRatioHeight, paintFull);
        // Labels sit above and below the percentage, both shifted left of the gauge centre.
        canvas.drawText("MEMORY", arcCenterX - 20*pScreenRatio, 42 * pScreenRatioHeight, paintFull);

        // "%.0f" rounds the size to a whole number, so 1536.6 shows as "1537". Subtracting the
        // measured width puts the number's right edge at 205 scaled units, and the unit starts at
        // 210.
        canvas.drawText(String.format("%.0f", pSize),205 *pScreenRatio-paintPercent.measureText(String.format("%.0f", pSize)), 70 * pScreenRatioHeight, paintPercent);
        canvas.drawText(punit, 210 * pScreenRatio, 70 * pScreenRatioHeight, paintFull);

        canvas.drawText(mContext.getResources().getString(R.string.canbefreed), 150 * pScreenRatio, 90 * pScreenRatioHeight, paintFull);

        // bitmap
        canvas.drawBitmap(mBitmapMemory, 5 * pScreenRatio, 5 * pScreenRatioHeight, paint);

    }


    /**
     * Cuts off the fraction by casting to int, so 12.9 gives "12".
     */
    private String getSizeNorm(float sizein) {
        return Integer.toString((int) sizein);
    }

    public int getpPercent() {
        return pPercent;
    }

    /**
     * Takes effect only on the next redraw. Call clearArc first so the old arc does not stay in
     * the drawing.
     */
    public void setpPercent(int pPercent) {
        this.pPercent = pPercent;
    }

    public float getpSize() {
        return pSize;
    }

    public void setpSize(float pSize) {
        this.pSize = pSize;
    }

    // clears the usage arc
    public void clearArc(){
        // Empties only the usage arc; the grey track path is left as it is.
        mPath.reset();
    }

    // for self updating THEME
    public void redrawRect(){
        // Changes only the background paint and does not schedule a redraw.
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
    }

    public String getPunit() {
        return punit;
    }

    public void setPunit(String punit) {
        this.punit = punit;
    }
}
