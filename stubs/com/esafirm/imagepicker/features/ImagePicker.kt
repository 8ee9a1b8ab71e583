// Small stand-in for the esafirm image picker library, written for this project (no maker's code):
// launches the system pick-image intent and reads the chosen file(s) back as Image objects.
package com.esafirm.imagepicker.features

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image
import java.io.File

/** What the picker takes from the app: a context to read picked content with. */
interface ImagePickerComponents {
    val appContext: Context

    /** True to copy picked content into the cache folder, false to copy it into the files folder. */
    val useCacheDir: Boolean
}

object ImagePickerComponentsHolder {
    var internalComponents: ImagePickerComponents? = null
        private set

    fun setInternalComponent(components: ImagePickerComponents) {
        internalComponents = components
    }
}

/**
 * Starts the system image picker through [resultLauncher]. The context provider is taken in the
 * callers' form; the system picker needs no context of ours.
 */
class ImagePickerLauncher(
    @Suppress("UNUSED_PARAMETER") context: () -> Context,
    private val resultLauncher: ActivityResultLauncher<Intent>
) {
    fun launch(config: ImagePickerConfig) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mode == ImagePickerMode.MULTIPLE)
        resultLauncher.launch(intent)
    }
}

/** Registers the picker result; [callback] gets the picked images (empty when cancelled). */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher =
    ImagePickerLauncher({ this }, registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback(ImagePicker.getImages(it.data))
    })

fun List<Image>.toFiles(): List<File> = map { File(it.path) }

object ImagePicker {
    /**
     * The images in a picker result: file uris give their path, content uris are copied into the
     * app's own folder first. Items that cannot be read are left out.
     */
    fun getImages(intent: Intent?): List<Image> {
        if (intent == null) return emptyList()
        val uris = ArrayList<Uri>()
        val clip = intent.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        }
        if (uris.isEmpty()) intent.data?.let { uris.add(it) }
        return uris.mapNotNull { toPath(it) }.map { Image(it) }
    }

    private fun toPath(uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val components = ImagePickerComponentsHolder.internalComponents ?: return null
        val context = components.appContext
        return try {
            val dir = if (components.useCacheDir) context.cacheDir else context.filesDir
            // The display name keeps the extension, so a picked gif still reads as one.
            val file = File(dir, System.currentTimeMillis().toString() + "_" + displayName(context, uri))
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return File(it.getString(0)).name
        }
        return uri.lastPathSegment?.let { File(it).name } ?: "image"
    }
}
