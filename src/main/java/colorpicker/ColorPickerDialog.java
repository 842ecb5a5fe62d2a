/*
 * Builds a dialog of colour swatches in code: one button for each fixed colour, labelled with its
 * RGB text and filled with that colour, followed by an OK button. Tapping a swatch only records
 * the colour and repaints OK as a preview. Only OK reports the colour to the listener, and it then
 * dismisses the dialog.
 */
package colorpicker;

import Manager.GameManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Offers a set of theme colours. A tap picks one and shows it on the OK button; OK hands the
 * picked colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    private static final int[] COLORS = {
            Color.parseColor("#2c5aa8"), Color.parseColor("#c0392b"), Color.parseColor("#27ae60"),
            Color.parseColor("#8e44ad"), Color.parseColor("#d35400"), Color.parseColor("#16a085"),
            Color.parseColor("#2c3e50"), Color.parseColor("#e91e63")};

    private OnColorChangedListener mListener;
    /**
     * Starts as the caller's initial colour, so pressing OK without tapping a swatch hands that
     * same colour back.
     */
    private int mColor;

    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        mColor = initialColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Theme colour");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Created before the loop so that each swatch's listener can repaint it, even though it is
        // added to the layout last.
        final Button okButton = new Button(getContext());
        for (final int color : COLORS) {
            Button swatch = new Button(getContext());
            swatch.setText(GameManager.convertToRGB(color));
            swatch.setTextColor(Color.WHITE);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mColor = color;
                    okButton.setBackgroundColor(color);
                }
            });
            layout.addView(swatch);
        }
        okButton.setText("OK");
        okButton.setTextColor(Color.WHITE);
        // Shows the initial colour until a swatch is tapped.
        okButton.setBackgroundColor(mColor);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK just closes the dialog and the choice is lost.
                if (mListener != null) {
                    mListener.onColorChanged(mColor);
                }
                dismiss();
            }
        });
        layout.addView(okButton);
        setContentView(layout);
    }
}
