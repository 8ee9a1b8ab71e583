// Small stand-in for the esafirm image picker library, written for this project (no maker's code):
// the picker settings, set from Kotlin with the ImagePickerConfig { } block or from Java with setters.
// The system picker honours only mode; the other settings are kept for the callers.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File

enum class ImagePickerMode { SINGLE, MULTIPLE }

enum class ReturnMode { NONE, ALL }

/** Where camera shots would go: [path] relative to the pictures folder, or absolute. */
class ImagePickerSavePath(val path: String, val isRelative: Boolean = true)

class ImagePickerConfig {
    /** MULTIPLE lets the system picker return more than one image. */
    var mode = ImagePickerMode.MULTIPLE
    var language: String? = null
    var theme = 0
    var returnMode = ReturnMode.NONE
    var isFolderMode = false
    var isIncludeVideo = false
    var isOnlyVideo = false
    var arrowColor = 0
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var showDoneButtonAlways = false
    var limit = 0
    var isShowCamera = true
    var savePath = ImagePickerSavePath("Camera")
    var excludedImages: List<File> = emptyList()
    var selectedImages: List<Image> = emptyList()
}

/** Builds a config with the settings written in [block]. */
fun ImagePickerConfig(block: ImagePickerConfig.() -> Unit): ImagePickerConfig =
    ImagePickerConfig().apply(block)
