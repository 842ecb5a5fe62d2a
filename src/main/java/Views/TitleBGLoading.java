package Views;

import Manager.GameManager;

import Util.UserData;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

// This is the Title BG Loading Views
// width -- width from the canvas
// height -- height from the canvas

public class TitleBGLoading extends View {

    private Paint paint;
    private RectF rect;
    private float pPercent = 50;

    private final float pWidth;
    private final float pHeight;
    private final float pScreenRatio;


    public TitleBGLoading(Context context, float width, float height) {
        super(context);
        pWidth = width;
        pHeight = height;
        pScreenRatio = GameManager.getInstance().getScreenRatioHeight(context);
        init();
    }

    public void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(UserData.getInstance().getmColor()));
        paint.setStrokeWidth(5*pScreenRatio);
        paint.setStyle(Paint.Style.STROKE);
        // setColor replaces the whole ARGB value, so the alpha has to be set after it to take
        // effect.
        paint.setAlpha(200);


        // The right edge is pPercent of pWidth; with pWidth 4 and the default 50 it ends at 2.
        rect = new RectF(0,0,pWidth*pPercent/100,pHeight);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(rect,paint);

    }

    public void setpPercent(float pPercent) {
        this.pPercent = pPercent;
    }

}
