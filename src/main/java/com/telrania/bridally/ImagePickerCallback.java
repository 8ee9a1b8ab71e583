package com.telrania.bridally;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

/**
 * Receives the images picked in the image picker; an empty list when nothing was picked.
 */
public interface ImagePickerCallback {
    void onImagesSelected(List<Image> images);
}
