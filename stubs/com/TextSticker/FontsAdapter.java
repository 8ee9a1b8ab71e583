// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). A list adapter showing each font's name in that font.
package com.TextSticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One text row per font name, drawn in the font itself.
 */
public class FontsAdapter extends ArrayAdapter<String> {

    private final FontProvider mFontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        mFontProvider = fontProvider;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(mFontProvider.getTypeface(getItem(position)));
        return textView;
    }
}
