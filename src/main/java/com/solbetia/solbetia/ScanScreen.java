package com.solbetia.solbetia;

import Views.FloatingView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * The parts of layout clean that every scan screen sets up the same way: the scanning animation,
 * its redraw loop, the counter and the switch to the completion screen.
 */
final class ScanScreen {

    private ScanScreen() {
    }

    /**
     * Returns {width, height} of the default display in pixels.
     */
    static Integer[] getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return new Integer[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Puts the scanning animation in the loading strip: full width, a third of it tall, at the
     * bottom.
     */
    static FloatingView addFloatingView(LinearLayout loadingView, int screenWidth, Animation animation) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        FloatingView floatingView = new FloatingView(loadingView.getContext(), screenWidth, screenWidth / 3);
        loadingView.addView(floatingView);
        loadingView.setLayoutParams(params);
        loadingView.setAnimation(animation);
        return floatingView;
    }

    /**
     * Redraws the scanning animation on every pass of the main looper until the returned runnable
     * is removed; the previous loop, if any, is stopped first.
     */
    static Runnable startClock(final Handler handler, final FloatingView floatingView, Runnable previous) {
        handler.removeCallbacks(previous);
        Runnable clock = new Runnable() {
            @Override
            public void run() {
                floatingView.setpPercent(1f);
                floatingView.postInvalidate();
                handler.postDelayed(this, 0);
            }
        };
        clock.run();
        return clock;
    }

    static void setUpCounter(final TextSwitcher textSwitcher, Animation in, Animation out) {
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView text = new TextView(textSwitcher.getContext());
                text.setText("0");
                text.setTextSize(50);
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setShadowLayer(2, 0, 3, Color.BLACK);
                text.setBackgroundColor(Color.TRANSPARENT);
                return text;
            }
        });
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
    }

    static Runnable showCompleteScene(final FragmentActivity activity) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                            .replace(R.id.container, new FragmentComplete())
                            .commit();
                } catch (IllegalStateException e) {
                    // The state is already saved; the completion screen is not shown.
                }
            }
        };
    }
}
