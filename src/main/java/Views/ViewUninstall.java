/*
 * Draws a bar split into two theme-coloured halves, labelled with the uninstaller and backup-app
 * strings, and reports a finished tap on either half to a registered listener. The constructor
 * stores the size and screen ratios, and init builds the paints and both rectangles once. onDraw
 * lays out the two labels, and onTouchEvent picks the side from the touch x. The fill colour is
 * read from the shared UserData theme at init and again by redrawRect.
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

import com.solbetia.solbetia.R;

public class ViewUninstall extends View {
    private Paint paintRect;
    private Paint paintTitle;
    private Paint paintVal;
    private RectF rectLeft;
    private RectF rectRight;

    private Context mContext;
    private final float pWidth;
    private final float pHeight;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;
    private final float canvasCenterX;

    /**
     * Each call has exactly one flag true: left for the left half, right for the right half.
     */
    public interface OnClickListener{
        public void setClickListenerUninstallView(Boolean left, Boolean right);
    }

    private OnClickListener mOnClickListener;
    public ViewUninstall(Context context, float width, float height) {
        super(context);
        mContext = context;
        pWidth = width;
        pHeight = height;
        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);
        canvasCenterX = pWidth / 2;
        init();
    }

    public void init(){
        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3*pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

        paintTitle = new Paint();
        paintTitle.setAntiAlias(true);
        paintTitle.setColor(Color.WHITE);
        paintTitle.setStrokeWidth(1*pScreenRatio);
        paintTitle.setStyle(Paint.Style.FILL);
        paintTitle.setTextSize(13*pScreenRatio);
        paintTitle.setShadowLayer(1F,0F,3F,Color.BLACK);

        paintVal = new Paint();
        paintVal.setAntiAlias(true);
        paintVal.setColor(Color.WHITE);
        paintVal.setStrokeWidth(1*pScreenRatio);
        paintVal.setStyle(Paint.Style.FILL);
        paintVal.setTextSize(12*pScreenRatio);
        paintVal.setShadowLayer(1F,0F,1F,Color.BLACK);

        // The halves leave a 4 px gap at the midline. With pWidth 200 the left spans 0..98 and the
        // right 102..200, each at full height.
        rectLeft = new RectF(0,0,pWidth/2 - 2,pHeight);
        rectRight = new RectF(pWidth/2 + 2, 0 , pWidth , pHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(rectRight , paintRect);
        canvas.drawRect(rectLeft, paintRect);
        // Each label is centred on its half by moving a quarter width off the midline and
        // subtracting half its measured width. Its baseline sits 5 * pScreenRatioHeight below the
        // vertical centre.
        canvas.drawText(mContext.getResources().getString(R.string.viewuninstaller),canvasCenterX - pWidth/4 -  paintTitle.measureText(mContext.getResources().getString(R.string.viewuninstaller))/2, pHeight/2 + 5*pScreenRatioHeight, paintTitle);
        canvas.drawText(mContext.getResources().getString(R.string.viewbackupapps),canvasCenterX + pWidth/4 -  paintTitle.measureText(mContext.getResources().getString(R.string.viewbackupapps))/2, pHeight/2  + 5*pScreenRatioHeight, paintTitle);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP inside the view triggers the callback; x up to and including pWidth/2
        // counts as left.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
            // A tap inside the 4 px gap still counts: left up to the midline, right after it.
            if (event.getX() <= pWidth / 2) {
                if (mOnClickListener !=null )
                    mOnClickListener.setClickListenerUninstallView(true, false);
            }
            else {
                if (mOnClickListener!=null)
                    mOnClickListener.setClickListenerUninstallView(false, true);
            }
        }
        // Returning true keeps the gesture coming to this view, so the ACTION_UP can arrive even
        // though ACTION_DOWN does nothing.
        return true;
    }

    /**
     * This replaces any earlier listener; null turns the callbacks off, since both branches check
     * for it.
     */
    public void setClickUninstallListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    /**
     * This only changes the fill paint and does not request a redraw.
     */
    public void redrawRect() {

        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

    }

}
