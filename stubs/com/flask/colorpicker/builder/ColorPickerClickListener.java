// Small stand-in for the colour picker library (com.flask.colorpicker), written for this project
// (no maker's code). The positive button's callback with the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Receives the picked colour; allColors holds just that colour here.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
