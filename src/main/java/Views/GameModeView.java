/*
 * Draws a game-mode bar: a rectangle in the theme colour filling the given size, a centred caption
 * and an icon in the top-left corner. It reports which half of the bar a finger was lifted over,
 * sending (true,false) for the left half and (false,true) for the right half. redrawRect re-reads
 * the theme colour for the next draw.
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

public class GameModeView extends View {
    private Context mContext;
    /**
     * The width ratio scales horizontal offsets and text size, and the height ratio scales
     * vertical offsets.
     */
    private final float pWidth, pHeight, pScreenRatio, pScreenRatioHeight, canvasCenterX;
    private Paint paintRect, paintGameMode;
    private RectF rectLeft;
    private Bitmap mBitmapGameMode;

    public interface OnClickListenerGameModeView {
        /**
         * Exactly one of l and r is true on each call.
         */
        public void OnClickListenerGameMode(Boolean l, Boolean r);
    }

    private OnClickListenerGameModeView mOnClickListener;

    public GameModeView(Context context, float wi, float he){
        super(context);

        this.mContext = context;
        this.pWidth = wi;
        this.pHeight = he;

        this.pScreenRatio = GameManager.getInstance().getScreenRatioWidth(mContext);
        this.pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(mContext);
        this.canvasCenterX = pWidth/2;

        init();
    }

    public void init() {

        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3 * pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);

        paintGameMode = new Paint();
        paintGameMode.setAntiAlias(true);
        paintGameMode.setColor(Color.WHITE);
        paintGameMode.setStrokeWidth(1 * pScreenRatio);
        paintGameMode.setStyle(Paint.Style.FILL);
        paintGameMode.setTextSize(20*pScreenRatio);
        paintGameMode.setShadowLayer(1f, 0f, 3f, Color.BLACK);

        // Covers the full given width and height.
        rectLeft = new RectF(0, 0, pWidth, pHeight);

        // Decoded once here and reused on every draw.
        mBitmapGameMode = BitmapFactory.decodeResource(this.getResources(), R.drawable.gamemode);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


            canvas.drawRect(rectLeft, paintRect);
            // Centres the caption horizontally, with its baseline 10 scaled units below the middle
            // of the bar.
            canvas.drawText(mContext.getResources().getString(R.string.viewgamemode), pWidth / 2 - paintGameMode.measureText(
                        mContext.getResources().getString(R.string.viewgamemode)) / 2, pHeight / 2 + 10*pScreenRatioHeight, paintGameMode);
            canvas.drawBitmap(mBitmapGameMode, 10*pScreenRatio,5*pScreenRatioHeight, paintGameMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift inside the view counts.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
            // The halves split at pWidth/2, and the middle point belongs to the left half. With
            // width 300, x = 150 counts as left and x = 150.5 counts as right.
            if (event.getX() <= pWidth/2) {
                // With no listener set, the tap is dropped.
                if (mOnClickListener != null){
                    mOnClickListener.OnClickListenerGameMode(true,false);
                }
            } else {
                if (mOnClickListener != null){
                    mOnClickListener.OnClickListenerGameMode(false,true);
                }
            }
        }
        return true; // consume all touch events
    }

    public void setClickListenerGameMode(OnClickListenerGameModeView mListener){
        mOnClickListener = mListener;
    }

    // for self updating THEME
    public void redrawRect(){
        // Changes only the background paint and does not schedule a redraw.
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
    }

}
