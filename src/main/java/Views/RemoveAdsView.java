/*
 * Draws a panel of six theme-coloured tiles, two columns by three rows, each labelled with a
 * string resource and with a badge bitmap at the centre, and turns finished taps into a left or
 * right callback. The constructor fixes the size and screen ratios, then init builds the paints,
 * tile rectangles and bitmap once, and onDraw only reads them. The tile colour comes from the
 * shared UserData theme, both at init and whenever redrawRect is called. Touches are split by x
 * alone, so every tile in a column reports the same side.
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

public class RemoveAdsView extends View{

    private Paint paintRect;
    private Paint paintRemoveAds;
    private RectF rectLeftTop;
    private RectF rectLeftMiddle;
    private RectF rectLeftBottom;
    private RectF rectRightTop;
    private RectF rectRightMiddle;
    private RectF rectRightBottom;
    private Bitmap mBitmapPro;

    private Context mContext;
    private final float pWidth;
    private final float pHeight;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;
    private final float canvasCenterX;

    /**
     * Callback for a finished tap; each call has exactly one flag true, left for x at or before
     * the midline and right otherwise.
     */
    public interface OnClickListenerAds{
        public void OnClickListenerAdsView(Boolean left, Boolean right);
    }

    private OnClickListenerAds mOnClickListener;

    public RemoveAdsView(Context context, float pWidth, float pHeight) {
        super(context);

        mContext = context;
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        pScreenRatio = GameManager.getInstance().getScreenRatioWidth(context);
        pScreenRatioHeight = GameManager.getInstance().getScreenRatioHeight(context);
        canvasCenterX = pWidth / 2;
        init();
    }

    public void init()
    {
        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        // Color.parseColor throws IllegalArgumentException for a theme string it cannot parse, so
        // construction fails on a bad stored colour.
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paintRect.setStrokeWidth(3*pScreenRatio);
        paintRect.setStyle(Paint.Style.FILL);


        paintRemoveAds = new Paint();
        paintRemoveAds.setAntiAlias(true);
        paintRemoveAds.setColor(Color.WHITE);
        paintRemoveAds.setStrokeWidth(1*pScreenRatio);
        paintRemoveAds.setStyle(Paint.Style.FILL);
        paintRemoveAds.setTextSize(10*pScreenRatio);
        paintRemoveAds.setShadowLayer(1F,0F,3F,Color.BLACK);

        // Each tile stops 2 px short of every internal border, which leaves 4 px gaps. With pWidth
        // 300 and pHeight 150 the columns span 0..148 and 152..300, and the rows span 0..48,
        // 52..98 and 102..150.
        rectLeftTop = new RectF(0,0,pWidth/2 - 2,pHeight/3 - 2);
        rectRightTop = new RectF(pWidth/2 + 2, 0 , pWidth, pHeight/3 - 2);
        rectLeftMiddle = new RectF(0, pHeight/3 + 2, pWidth/2 - 2, 2*pHeight/3 - 2);
        rectRightMiddle = new RectF(pWidth/2 + 2, pHeight/3 + 2, pWidth, 2*pHeight/3 - 2);
        rectLeftBottom = new RectF(0, 2*pHeight/3 + 2, pWidth/2 - 2, pHeight);
        rectRightBottom = new RectF(pWidth/2 + 2, 2*pHeight/3 + 2, pWidth, pHeight);

        mBitmapPro = BitmapFactory.decodeResource(getResources(), R.drawable.pro);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 6 rectangles
        canvas.drawRect(rectLeftTop , paintRect);
        canvas.drawRect(rectRightTop, paintRect);
        canvas.drawRect(rectLeftMiddle , paintRect);
        canvas.drawRect(rectRightMiddle , paintRect);
        canvas.drawRect(rectLeftBottom , paintRect);
        canvas.drawRect(rectRightBottom, paintRect);

        // 6 texts
        canvas.drawText(mContext.getResources().getString(R.string.viewremoveads),canvasCenterX - pWidth/4 -  paintRemoveAds.measureText(mContext.getResources().getString(R.string.viewremoveads))/2, rectLeftTop.centerY(), paintRemoveAds);
        // Labels are centred on their column by moving a quarter width off the midline and
        // subtracting half the measured text width, so pWidth 300 puts the left column centre at
        // 150 - 75 = 75. Each tile's centreY is used as the text baseline, so the glyphs sit just
        // above the centre.
        canvas.drawText(mContext.getResources().getString(R.string.viewchangetheme), canvasCenterX + pWidth/4 -  paintRemoveAds.measureText(mContext.getResources().getString(R.string.viewchangetheme))/2, rectRightTop.centerY(), paintRemoveAds);
        // This label is moved a further 10 * pScreenRatio left of its column centre.
        canvas.drawText(mContext.getResources().getString(R.string.viewbackupapps), canvasCenterX - pWidth/4 - paintRemoveAds.measureText(mContext.getResources().getString(R.string.viewbackupapps))/2  - 10*pScreenRatio, rectLeftMiddle.centerY(), paintRemoveAds);
        canvas.drawText(mContext.getResources().getString(R.string.shareapps), canvasCenterX + pWidth/4 -  paintRemoveAds.measureText(mContext.getResources().getString(R.string.shareapps))/2,  rectRightMiddle.centerY(), paintRemoveAds);
        canvas.drawText(mContext.getResources().getString(R.string.viewuninstaller),canvasCenterX + pWidth/4 -  paintRemoveAds.measureText(mContext.getResources().getString(R.string.viewuninstaller))/2, rectLeftBottom.centerY(), paintRemoveAds);
        // The badge is drawn after the labels and centred on the midline and on the middle row's
        // centre, so it straddles the gap between the columns and paints over anything beneath it.
        canvas.drawText(mContext.getResources().getString(R.string.viewoptmizeboot), canvasCenterX - pWidth/4 -  paintRemoveAds.measureText(mContext.getResources().getString(R.string.viewoptmizeboot))/2, rectRightBottom.centerY(), paintRemoveAds);

        // Pro
        canvas.drawBitmap(mBitmapPro,pWidth/2  - mBitmapPro.getWidth()/2,rectLeftMiddle.centerY() - mBitmapPro.getHeight()/2, paintRemoveAds);
    }


    //
    // Click Procedure
    //
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger triggers a callback, so presses, moves and cancels report nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The y coordinate is never checked, so each column's three tiles act as one button,
            // and the midline itself counts as left.
            if (event.getX() <= pWidth / 2) {
                if (mOnClickListener !=null )
                    mOnClickListener.OnClickListenerAdsView(true, false);
            }
            else {
                if (mOnClickListener!=null)
                    mOnClickListener.OnClickListenerAdsView(false, true);
            }
        }

        // Returning true for every event, ACTION_DOWN included, keeps the framework delivering the
        // rest of the gesture, so the ACTION_UP above can arrive.
        return true;
    }

    public void setClickListenerAdsView(OnClickListenerAds onClickListener){
        mOnClickListener = onClickListener;
    }


    /**
     * This only reloads the fill paint from the theme and does not request a redraw, so the tiles
     * change colour at the next draw.
     */
    public void redrawRect() {
        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

    }

}
