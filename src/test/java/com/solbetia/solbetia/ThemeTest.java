/*
 * Taps the theme tile near the bottom-right corner of row 14: unpurchased, the tap shows an alert
 * and leaves the default colour #2c5aa8, and after setmHasPurchased(true) the same tap opens
 * ColorPickerDialog. Choosing the second button (#c0392b) and clicking the dialog's last button
 * closes it and stores the colour. The test then checks that colour by drawing dashboard rows into
 * bitmaps and reading a pixel, and by opening the privacy screen and reading its header
 * background.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import Util.UserData;
import colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The change-theme tile: the upgrade alert until purchased, then the colour picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    @Test
    public void themeTileNeedsThePurchaseThenRecoloursEveryRowAndLaterScreens() throws Exception {
        DeviceStandIn.prepare();
        MainActivity activity = DeviceStandIn.dashboard();
        LinearLayout rows = activity.findViewById(R.id.Main);
        View tiles = rows.getChildAt(14);

        DeviceStandIn.tap(tiles, tiles.getWidth() - 5, tiles.getHeight() - 5);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The alert shown is not the colour picker, and the stored colour is still the default.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        assertEquals("#2c5aa8", UserData.getInstance().getmColor());

        UserData.setmHasPurchased(true);
        DeviceStandIn.tap(tiles, tiles.getWidth() - 5, tiles.getHeight() - 5);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        ViewGroup choices = (ViewGroup) picker.findViewById(android.R.id.content);
        // The first child of the dialog's content view holds the colour buttons, each labelled
        // with its hex value.
        ViewGroup buttons = (ViewGroup) choices.getChildAt(0);
        Button red = (Button) buttons.getChildAt(1);
        assertEquals("#c0392b", red.getText().toString());
        // The choice alone is not checked; the last button is clicked after it, and only then is
        // the dialog expected closed with the colour stored.
        red.performClick();
        ((Button) buttons.getChildAt(buttons.getChildCount() - 1)).performClick();
        assertFalse(picker.isShowing());
        assertEquals("#c0392b", UserData.getInstance().getmColor());

        // Stepping by two checks the even rows 0, 2 up to 14, eight rows in all, each at a pixel
        // two in from its bottom-right corner.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            View row = rows.getChildAt(i);
            Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(bitmap));
            assertEquals("row " + i, Color.parseColor("#c0392b"), bitmap.getPixel(row.getWidth() - 2, row.getHeight() - 2));
        }

        // Row 2 opens PrivacyCleanActivity, so a screen created after the choice must also use the
        // stored colour.
        rows.getChildAt(2).performClick();
        PrivacyCleanActivity privacy = DeviceStandIn.open(activity, PrivacyCleanActivity.class);
        DeviceStandIn.runUntil(() -> privacy.findViewById(R.id.junkspaceMain) != null);
        ColorDrawable header = (ColorDrawable) privacy.findViewById(R.id.junkspaceMain).getBackground();
        assertEquals(Color.parseColor("#c0392b"), header.getColor());
    }
}
