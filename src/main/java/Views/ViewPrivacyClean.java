/*
 * Draws a theme-coloured card with a title, a count in large centred digits with a caption beneath
 * it, and an icon near the top-right corner. init builds every paint, the background rectangle and
 * the bitmap once, so onDraw only lays out text and the icon. The count is final and set in the
 * constructor, so showing a different number needs a new view.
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
import android.view.View;

import com.solbetia.solbetia.R;

public class ViewPrivacyClean extends View {

    private Paint paintRect;
    private RectF rect;
    private Paint paintPrivacy;
    private Paint paintVal;
    private Paint paintFound;
    private Bitmap mBitmapPrivacy;

    private Context mContext;
    private final float pWidth;
    private final float pHeight;
    private final int pNumber;
    private final float pScreenRatio;
    private final float pScreenRatioHeight;
    private final float canvasCenterX;

    public ViewPrivacyClean(Context context, float width, float height, int number) {
        super(context);

        mContext = context;
        pWidth = width;
        pHeight = height;
        pNumber = number;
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

        paintPrivacy = new Paint();
        paintPrivacy.setAntiAlias(true);
        paintPrivacy.setColor(Color.WHITE);
        paintPrivacy.setStrokeWidth(1*pScreenRatio);
        paintPrivacy.setStyle(Paint.Style.FILL);
        paintPrivacy.setTextSize(16*pScreenRatio);
        paintPrivacy.setShadowLayer(1F,0F,3F,Color.BLACK);

        paintVal = new Paint();
        paintVal.setAntiAlias(true);
        paintVal.setColor(Color.WHITE);
        paintVal.setStrokeWidth(1*pScreenRatio);
        paintVal.setStyle(Paint.Style.FILL);
        paintVal.setTextSize(50*pScreenRatio);
        paintVal.setShadowLayer(1F,0F,3F,Color.BLACK);

        paintFound = new Paint();
        paintFound.setAntiAlias(true);
        paintFound.setColor(Color.WHITE);
        paintFound.setStrokeWidth(1);
        paintFound.setStyle(Paint.Style.FILL);
        paintFound.setTextSize(15*pScreenRatio);
        paintFound.setShadowLayer(1F,0F,3F,Color.BLACK);

        rect = new RectF(0,0,pWidth,pHeight);

        mBitmapPrivacy = BitmapFactory.decodeResource(getResources(), R.drawable.privacy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(rect , paintRect);
        canvas.drawText(mContext.getResources().getString(R.string.viewprivacyclean), 5*pScreenRatio, 20*pScreenRatioHeight, paintPrivacy);
        // The count is centred by subtracting half its measured width from the midline, and its
        // baseline sits 20 * pScreenRatioHeight below the vertical centre. With pWidth 200 and a
        // text width of 30, x = 100 - 15 = 85.
        canvas.drawText(Integer.toString(pNumber), canvasCenterX -  paintVal.measureText(Integer.toString(pNumber))/2, pHeight/2  + 20*pScreenRatioHeight, paintVal);
        // The caption is centred the same way, 25 * pScreenRatioHeight below the count's baseline.
        canvas.drawText(mContext.getResources().getString(R.string.privacydatafound), canvasCenterX -  paintFound.measureText(mContext.getResources().getString(R.string.privacydatafound))/2, pHeight/2  + 45*pScreenRatioHeight, paintFound);
        // The icon's left edge sits 18 * pScreenRatio in from the right edge and 10 *
        // pScreenRatioHeight below the top.
        canvas.drawBitmap(mBitmapPrivacy,pWidth - 18*pScreenRatio, 10*pScreenRatioHeight,paintVal);
    }

    /**
     * This changes only the fill colour, taken from the current theme, and the new colour shows at
     * the next draw.
     */
    public void redrawRect() {

        paintRect.setColor(Color.parseColor(UserData.getInstance().getmColor()));

    }

}
