/*
 * Draws a panel split at half the given width into two colored tiles, each with a label, a size
 * with its unit, and an icon, and turns a finger lift into a left or right callback. Sizes and
 * units come in through the constructor and setters and are read again on every onDraw, so new
 * values show only once the view is invalidated. The tile color is read from UserData in init and
 * again in redrawRect. Text sizes and offsets are scaled by the width and height ratios fetched
 * once from GameManager.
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
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solbetia.solbetia.R;

public class BackUpView extends View {

    /**
     * Width and height come from the caller, not from measurement; layout and the touch split both
     * use them, so they need to match the size the view is laid out at.
     */
    private final float pWidth;
    private final float pHeight;
    /**
     * Shown under the labels with no decimals, e.g. 1536.4 with unit "KB" draws as "1536 KB"; the
     * unit is a separate string and does not follow the number.
     */
    private float pSize;
    private float pSizeMoveToSD;
    private String pUnit = "KB";
    private String pUnitMoveToSD = "KB";
    /**
     * Horizontal offsets and text sizes multiply by the width factor, vertical offsets by the
     * height factor.
     */
    private final float pScreenRatio;
    private final float pScreenRatioHeight;

    private RectF rectLeft;
    private RectF rectRight;

    /**
     * With a width of 400 this is 200, so the texts center on 100 and 300, the middles of the two
     * tiles.
     */
    private final float canvasCenterX;

    private Paint paintRect;
    private Paint paintBackupVal;
    private Paint paintBackupMode;

    private Bitmap mBitmapBackUpMode;
    private Bitmap mBitmapMoveToSDMode;

    private OnClickListener mOnClickListener;
    private Context mContext;

    /**
     * One flag is true per call: left for a lift at or before half the width, right otherwise.
     */
    public interface OnClickListener {
        void onOnClickListenerBackupView(Boolean tapLeft , Boolean tapRight);
    }

    public BackUpView(Context context ,
                      float w,
                      float h,
                      float backupSize,
                      float moveToSDSize) {
        super(context);
        mContext = context;
        pWidth = w;
        pHeight = h;
        pSize = backupSize;
        pSizeMoveToSD = moveToSDSize;

        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);

        canvasCenterX = w/2;


        // init reads pWidth, pHeight and the ratios, so it runs after they are assigned.
        init();
    }

    public void init() {
        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3.0f * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

        paintBackupMode = new Paint();
        paintBackupMode.setAntiAlias(true);
        paintBackupMode.setColor(Color.WHITE);
        paintBackupMode.setStrokeWidth(1.0f * pScreenRatio);
        paintBackupMode.setStyle(Paint.Style.FILL);
        paintBackupMode.setTextSize(15.0f * pScreenRatio);
        paintBackupMode.setShadowLayer(1.0f, 0.0f, 3.0f, Color.BLACK);

        paintBackupVal = new Paint();
        paintBackupVal.setAntiAlias(true);
        paintBackupVal.setColor(Color.WHITE);
        paintBackupVal.setStrokeWidth(1.0f * pScreenRatio);
        paintBackupVal.setStyle(Paint.Style.FILL);
        paintBackupVal.setTextSize(12.0f * pScreenRatio);
        paintBackupVal.setShadowLayer(1.0f, 0.0f, 1.0f, Color.BLACK);

        // The 2-pixel inset on each side of the midline leaves a 4-pixel gap, e.g. width 400 gives
        // a left tile of 0..198 and a right tile of 202..400.
        rectLeft = new RectF(0.0f,
                0.0f,
                pWidth/2 - 2,
                pHeight);

        rectRight = new RectF(pWidth/2 + 2,
                0.0f,
                pWidth,
                pHeight);

        // Both icons are decoded once here and reused on every draw.
        mBitmapBackUpMode = BitmapFactory.decodeResource(getResources(), R.drawable.backup);
        mBitmapMoveToSDMode = BitmapFactory.decodeResource(getResources(), R.drawable.sdcard);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rectRight, paintRect);
        canvas.drawRect(rectLeft, paintRect);

        // Each text is centered by subtracting half its measured width from its tile's middle;
        // labels sit 10 scaled units below the vertical middle and values 30 below.
        canvas.drawText(mContext.getResources().getString(R.string.viewcleanbackup),
                        (canvasCenterX - 1*pWidth/4) - paintBackupMode.measureText(mContext.getResources().getString(R.string.viewcleanbackup))/2,
                        pHeight/2 + 10 * pScreenRatioHeight , paintBackupMode);

        canvas.drawText(String.format("%.0f", pSize) + " " + pUnit,
                        (canvasCenterX - 1*pWidth/4) - paintBackupVal.measureText(String.format("%.0f", pSize) + " " + pUnit)/2,
                        pHeight/2 + 30 * pScreenRatioHeight , paintBackupVal);

        canvas.drawText(mContext.getResources().getString(R.string.viewappstosd),
                        (canvasCenterX + 1*pWidth/4) - paintBackupMode.measureText(mContext.getResources().getString(R.string.viewappstosd))/2,
                        pHeight/2 + 10 * pScreenRatioHeight , paintBackupMode);

        canvas.drawText(String.format("%.0f", pSizeMoveToSD) + " " + pUnitMoveToSD,
                        (canvasCenterX + 1*pWidth/4) - paintBackupVal.measureText(String.format("%.0f", pSizeMoveToSD) + " " + pUnitMoveToSD)/2,
                        pHeight/2 + 30 * pScreenRatioHeight , paintBackupVal);

        // The backup icon sits 10 scaled units from the left edge and the SD icon 40 units in from
        // the right edge, both 5 units from the top.
        canvas.drawBitmap(mBitmapBackUpMode, 10.0f * pScreenRatio, 5 * pScreenRatioHeight, paintBackupMode);

        canvas.drawBitmap(mBitmapMoveToSDMode, pWidth - 40.0f * pScreenRatio , 5 * pScreenRatioHeight, paintBackupMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only a finger lift inside the view fires the callback, at the position where it ends.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {

            if (event.getX() <= pWidth / 2.0f) {

                if (mOnClickListener != null){
                    mOnClickListener.onOnClickListenerBackupView(true , false);
                }
            } else{
                if (mOnClickListener != null){
                    mOnClickListener.onOnClickListenerBackupView(false , true);
                }
            }
        }

        // Returning true for every event, the down included, keeps the gesture coming to this view
        // so its ACTION_UP arrives here.
        return true;
    }

    /**
     * One listener is kept; a later call replaces it, and null stops callbacks.
     */
    public void setClickListener(OnClickListener listener){
        mOnClickListener =  listener;
    }


    public float getpSize() {
        return pSize;
    }

    public void setpSize(float pSize) {
        this.pSize = pSize;
    }

    public float getpSizeMoveToSD() {
        return pSizeMoveToSD;
    }

    public void setpSizeMoveToSD(float pSizeMoveToSD) {
        this.pSizeMoveToSD = pSizeMoveToSD;
    }

    /**
     * The new color appears on the next draw.
     */
    public void redrawRect() {
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
    }

    public String getpUnit() {
        return pUnit;
    }

    public void setpUnit(String pUnit) {
        this.pUnit = pUnit;
    }

    public String getpUnitMoveToSD() {
        return pUnitMoveToSD;
    }

    public void setpUnitMoveToSD(String pUnitMoveToSD) {
        this.pUnitMoveToSD = pUnitMoveToSD;
    }
}
