// Small stand-in for the esafirm image picker library, written for this project (no maker's code):
// one picked image, known by its file path.
package com.esafirm.imagepicker.model

/** A picked image; [path] is a readable file on this device. */
class Image(val path: String)
