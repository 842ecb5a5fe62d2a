/*
 * Shows a completion view sized to the screen and drives its drawing with a runnable that reposts
 * itself every 30 ms while the fragment is resumed. Each tick measures the time since onResume and
 * switches on the left stroke, the right stroke and the text as their thresholds pass. onPause
 * removes the runnable. A rate click records the rating and opens the store listing, falling back
 * to the web page.
 */
package com.solbetia.solbetia;

import Util.UserData;

import Views.CompleteFragmentView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The completion screen that every cleaning screen ends on: the gear turns while it is shown, the
 * check mark's two strokes and the text follow, and the rate button opens the store page.
 */
public class FragmentComplete extends Fragment implements CompleteFragmentView.OnClickListener {

    /**
     * Thresholds in ms after onResume: at 1200 ms elapsed only the left stroke is drawn, at 1300
     * ms the right stroke joins, and from 1600 ms the text as well.
     */
    private static final int LEFT_LINE_TIME = 1000;
    private static final int RIGHT_LINE_TIME = 1300;
    private static final int TEXT_TIME = 1600;

    private final Handler customHandler = new Handler();
    private CompleteFragmentView mCompleteView;
    private Runnable clockThread;
    private long startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mCompleteView = new CompleteFragmentView(getActivity(), metrics.widthPixels, metrics.heightPixels);
        mCompleteView.setClickListenerView(this);
        return mCompleteView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so coming back to the screen replays the sequence from zero.
        startTime = SystemClock.uptimeMillis();
        clockThread = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                mCompleteView.setpPercent(5f);
                if (elapsed >= LEFT_LINE_TIME) mCompleteView.drawLeftLine();
                if (elapsed >= RIGHT_LINE_TIME) mCompleteView.drawRightLine();
                if (elapsed >= TEXT_TIME) mCompleteView.drawText();
                mCompleteView.postInvalidate();
                customHandler.postDelayed(this, 30);
            }
        };
        // The first tick runs at once; later ticks follow through postDelayed, roughly every 30
        // ms.
        clockThread.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    public void OnClickListenerView(Boolean hasRated) {
        // Marked as rated whatever hasRated holds.
        UserData.setmHasRated(true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solbetia.solbetia")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solbetia.solbetia")));
        }
    }
}
