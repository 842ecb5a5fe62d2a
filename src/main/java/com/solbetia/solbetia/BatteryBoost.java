/*
 * Shows the battery screen and lets the user pick one of three saving modes or tune the custom
 * one. A mode button goes through setSavingMode, which applies the mode through GameManager,
 * stores its index in UserData and calls refresh to recolour the buttons and recount the fixes.
 * The fragment keeps a CustomSettingsSaving for six toggles and two seek bars. Save writes the
 * custom settings and marks mode 2 as chosen. The static helpers reach views through static fields
 * that the fragment sets.
 */
package com.solbetia.solbetia;

import Manager.GameManager;
import Manager.NotiFicationManager;

import Util.CustomSettingsSaving;
import Util.UserData;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Battery boost screen: the battery level, the number of fixes, the three saving modes (0 green,
 * 1 balanced, 2 custom, stored in UserData) and the custom mode's settings.
 */
public class BatteryBoost extends AppCompatActivity {

    /**
     * Set in onCreate before the fragment exists; the static helpers and the fragment use it for
     * resources and for the settings and mode calls.
     */
    private static Context mContext;
    /**
     * Assigned in the fragment's onCreateView; refresh writes to it, so refresh may run only after
     * that view exists.
     */
    private static TextView mFixNumberText;
    /**
     * Indexed by mode number: 0 green, 1 balanced, 2 custom. refresh relies on this order to find
     * the chosen button.
     */
    private static Button[] mModeButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        UserData.getInstance().init(mContext);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * Applies a saving mode to the device, stores it and shows it as chosen.
     */
    private static void setSavingMode(int mode) {
        // Any value other than 0 or 1, including 2, applies the custom mode.
        if (mode == 0) {
            GameManager.setGreenMode(mContext);
        } else if (mode == 1) {
            GameManager.setBalancedMode(mContext);
        } else {
            GameManager.setCustomMode(mContext);
        }
        // Stored before refresh runs, because refresh reads the chosen mode back from UserData.
        UserData.getInstance().setSavingMode(mode);
        refresh();
    }

    private static void refresh() {
        // The fix count is re-read from GameManager on every refresh, after the mode has been
        // applied.
        mFixNumberText.setText(Integer.toString(GameManager.getBatteryFixNumber(mContext)) + " " + mContext.getResources().getString(R.string.waystoimprove));
        for (int i = 0; i < mModeButtons.length; i++) {
            // The button whose index equals the stored mode gets the theme colour and white text;
            // the rest get light grey with black text. Stored mode 1 highlights the balanced
            // button.
            boolean chosen = i == UserData.getInstance().getSavingMode();
            mModeButtons[i].setBackgroundColor(chosen ? Color.parseColor(UserData.getInstance().getmColor()) : Color.LTGRAY);
            mModeButtons[i].setTextColor(chosen ? Color.WHITE : Color.BLACK);
        }
    }

    public static class PlaceholderFragment extends Fragment implements CustomSettingsSaving.OnSettingsListener {

        private TextView mBrightnessText;
        private TextView mTimeoutText;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.batteryboost, container, false);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            TextView mLevelText = (TextView) rootView.findViewById(R.id.batterylevel);
            // The cast to int drops any fraction, so a level of 57.8 shows as 57%.
            mLevelText.setText(Integer.toString((int) NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(mContext)) + "%");
            mFixNumberText = (TextView) rootView.findViewById(R.id.fixnumber);

            mModeButtons = new Button[]{(Button) rootView.findViewById(R.id.greenmode),
                    (Button) rootView.findViewById(R.id.balancedmode),
                    (Button) rootView.findViewById(R.id.custommode)};
            for (int i = 0; i < mModeButtons.length; i++) {
                // Copied into a final local so that each listener keeps its own index.
                final int mode = i;
                mModeButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSavingMode(mode);
                    }
                });
            }
            // Runs once the buttons exist, so the stored mode shows on first display.
            refresh();

            final CustomSettingsSaving mSettings = new CustomSettingsSaving(mContext);
            mSettings.setSettingsValueSetListener(this);
            // onSettingsValueSet writes to these two labels, so they are found before any
            // notifyTextViews call below.
            mBrightnessText = (TextView) rootView.findViewById(R.id.brightnesstext);
            mTimeoutText = (TextView) rootView.findViewById(R.id.timeouttext);

            final Button mMobileData = (Button) rootView.findViewById(R.id.mobiledata);
            final Button mWifi = (Button) rootView.findViewById(R.id.wifi);
            final Button mBluetooth = (Button) rootView.findViewById(R.id.bluetooth);
            final Button mAutoSync = (Button) rootView.findViewById(R.id.autosync);
            final Button mNormalMode = (Button) rootView.findViewById(R.id.normalmode);
            final Button mVibration = (Button) rootView.findViewById(R.id.vibration);
            // Each toggle shows the drawable for its current state. A click writes the negated
            // state and then re-reads it, so the picture follows what the setting reports after
            // the write.
            mMobileData.setBackgroundResource(mSettings.getDrawableResId(mSettings.isMobileData()));
            mWifi.setBackgroundResource(mSettings.getDrawableResId(mSettings.isWifiEnabled()));
            mBluetooth.setBackgroundResource(mSettings.getDrawableResId(mSettings.isBluetoothEnabled()));
            mAutoSync.setBackgroundResource(mSettings.getDrawableResId(mSettings.isAutoSyncEnabled()));
            mNormalMode.setBackgroundResource(mSettings.getDrawableResId(mSettings.isNormalMode()));
            mVibration.setBackgroundResource(mSettings.getDrawableResId(mSettings.isVibrationMode()));
            mMobileData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setMobileData(!mSettings.isMobileData());
                    mMobileData.setBackgroundResource(mSettings.getDrawableResId(mSettings.isMobileData()));
                }
            });
            mWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setWifiEnabled(!mSettings.isWifiEnabled());
                    mWifi.setBackgroundResource(mSettings.getDrawableResId(mSettings.isWifiEnabled()));
                }
            });
            mBluetooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setBluetoothEnabled(!mSettings.isBluetoothEnabled());
                    mBluetooth.setBackgroundResource(mSettings.getDrawableResId(mSettings.isBluetoothEnabled()));
                }
            });
            mAutoSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setAutoSyncEnabled(!mSettings.isAutoSyncEnabled());
                    mAutoSync.setBackgroundResource(mSettings.getDrawableResId(mSettings.isAutoSyncEnabled()));
                }
            });
            mNormalMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setNormalMode(!mSettings.isNormalMode());
                    mNormalMode.setBackgroundResource(mSettings.getDrawableResId(mSettings.isNormalMode()));
                }
            });
            mVibration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettings.setVibrationMode(!mSettings.isVibrationMode());
                    mVibration.setBackgroundResource(mSettings.getDrawableResId(mSettings.isVibrationMode()));
                }
            });

            // Brightness in percent; the timeout bar starts at 5 s.
            SeekBar mBrightness = (SeekBar) rootView.findViewById(R.id.brightness);
            SeekBar mTimeout = (SeekBar) rootView.findViewById(R.id.timeout);
            mBrightness.setProgress((int) mSettings.getBrightnessinPercentage());
            // Bar position is seconds minus 5, so a 30 s timeout sits at 25 and position 0 means 5
            // s.
            mTimeout.setProgress(mSettings.getTimeoutinSec() - 5);
            // Both setProgress calls above run before the listeners are attached, so the starting
            // positions write nothing back.
            mBrightness.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move writes the new percentage at once, then asks for the labels to be
                    // redrawn.
                    mSettings.setBrightnessinPercentage(progress);
                    mSettings.notifyTextViews();
                }
            });
            mTimeout.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reverses the offset above: position 10 stores 15 s.
                    mSettings.setTimeoutinSec(progress + 5);
                    mSettings.notifyTextViews();
                }
            });
            mSettings.notifyTextViews();

            Button mSave = (Button) rootView.findViewById(R.id.savecustom);
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks mode 2 directly rather than through setSavingMode, so
                    // GameManager.setCustomMode is not called from this button.
                    mSettings.writeSettings();
                    UserData.getInstance().setSavingMode(2);
                    refresh();
                }
            });
            return rootView;
        }

        @Override
        public void onSettingsValueSet(float mBrightness, int mTimeout) {
            // Brightness is truncated to a whole percent, so 42.9 shows as 42%.
            mBrightnessText.setText(mContext.getResources().getString(R.string.brightness) + ": " + (int) mBrightness + "%");
            mTimeoutText.setText(mContext.getResources().getString(R.string.screentimeout) + ": " + mTimeout + " s");
        }
    }

    /**
     * Lets the two bars override only onProgressChanged; the touch start and stop events do
     * nothing.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
