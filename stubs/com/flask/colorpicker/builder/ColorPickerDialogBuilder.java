// Small stand-in for the colour picker library (com.flask.colorpicker), written for this project
// (no maker's code). Builds a dialog holding a ColorPickerView and hands the picked colour to the
// positive button's callback.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Chain: with, the settings, the buttons, then build.
 */
public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder mBuilder;
    private final ColorPickerView mPickerView;

    private ColorPickerDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
        mPickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    /**
     * The colour picked until a swatch is tapped.
     */
    public ColorPickerDialogBuilder initialColor(int color) {
        mPickerView.setSelectedColor(color);
        return this;
    }

    /**
     * Swatches are always round, the only type there is.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * Swatches per row and per column.
     */
    public ColorPickerDialogBuilder density(int density) {
        mPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        mBuilder.setPositiveButton(text, (dialog, which) -> {
            int color = mPickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        mBuilder.setView(mPickerView);
        return mBuilder.create();
    }
}
