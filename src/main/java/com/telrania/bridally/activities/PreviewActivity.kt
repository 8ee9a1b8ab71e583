/*
 * Asks for image-read permission on start and bounces the gallery icon; tapping the icon opens a
 * single-image picker. The picked image must pass a format and decode check, then it is routed by
 * the "pos" extra of the launching intent. With pos 0 (also the default when absent), the path
 * travels under EXTRA_IMAGE_PATH through FreeCropActivity, then EraseCropActivity via
 * onActivityResult, and ends in EditingActivity. Pos 2 hands a decoded bitmap to
 * FrameseffectActivity, and any other value sends the path to FiltersActivity. The images list is
 * shared by the picker config and the launcher callback.
 */
package com.telrania.bridally.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.telrania.bridally.EraseCropActivity
import com.telrania.bridally.R
import com.telrania.bridally.baseutils.HideStatusBar
import com.telrania.coupleFrames.utils.CustomImagePickerComponents
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.features.toFiles
import com.esafirm.imagepicker.model.Image

import kotlin.math.cos

import me.drakeet.support.toast.ToastCompat

class PreviewActivity : AppCompatActivity() {
    private var storage_permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    var storage_permissions_33 = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
    )
    /**
     * Picks the permission set by SDK level: READ_MEDIA_IMAGES alone on API 33 and above,
     * otherwise the read and write external storage pair.
     */
    fun permissions(): Array<String> =
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) storage_permissions_33 else storage_permissions

    /**
     * Returns false at the first permission not granted, and true when all are granted, the list
     * is empty or the context is null.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * The request codes pair each startActivityForResult or requestPermissions call with its
     * branch in onActivityResult or onRequestPermissionsResult. EXTRA_IMAGE_PATH is the key that
     * carries the image path between the crop steps.
     */
    companion object {

        const val EXTRA_IMAGE_PATH = "android.intent.extra.IMAGE_PATH"
        private const val REQUEST_CODE_FREE_CROP_ACTIVITY = 4
        private const val REQUEST_CODE_ERASE_CROP_ACTIVITY = 5
        private const val REQUEST_CODE_READ_PERMISSION = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_preview)
        val context = this
        // This startup prompt uses request code 1, which onRequestPermissionsResult does not act
        // on, so granting it here does not open the picker by itself.
        if (!hasPermissions(context,*permissions())) {
            ActivityCompat.requestPermissions(
                this,
                permissions(),
                1
            )
        }
        val imageGallery = findViewById<ImageView>(R.id.image_gallery)
        imageGallery.setOnClickListener {
            // When permission is missing, it is requested with REQUEST_CODE_READ_PERMISSION, so a
            // grant leads straight to openGallery in onRequestPermissionsResult.
            if (isPermissionsGranted(permissions())) {

                openGallery()
            }
            else {
                requestForPermissions(permissions(), REQUEST_CODE_READ_PERMISSION)
            }
        }

        val animation: Animation = AnimationUtils.loadAnimation(context,
            R.anim.bounce
        )
        // The amplitude of 0.2 sets how fast the wobble decays, and the frequency of 20 sets how
        // often it swings around the end value.
        val interpolator =
            MyBounceInterpolator(0.2, 20.0)
        animation.interpolator = interpolator


        imageGallery.startAnimation(animation)

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }


    override fun onDestroy() {
        super.onDestroy()


    }

    /**
     * The custom picker components are installed in the library's global holder each time a config
     * is built, so every launch from here uses them.
     */
    private fun createConfig(): ImagePickerConfig {
        // custom ImagePickerComponents
        ImagePickerComponentsHolder.setInternalComponent(
            CustomImagePickerComponents(
                this,
                true
            )
        )

        val isSingleMode = true

        val returnAfterCapture = false
        val folderMode = true
        val includeVideo = false
        val onlyVideo = false
        val isExclude = false
        return ImagePickerConfig {

            // isSingleMode is fixed to true, so the picker always runs in SINGLE mode.
            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE

            language = "en" // Set image picker language
            theme = R.style.AppTheme

            // returnAfterCapture is false, so ReturnMode.NONE is used.
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE

            // set whether pick action or camera action should return immediate result or not


            isFolderMode = folderMode
            // folder mode
            isIncludeVideo = includeVideo
            // include video
            isOnlyVideo = onlyVideo
            // only video
            arrowColor = Color.WHITE // set toolbar arrow up color
            folderTitle = "Folder" // folder selection title
            imageTitle = "Tap to select" // image selection title
            doneButtonText = "DONE" // done button text
            showDoneButtonAlways = true // Show done button always or not.
            limit = 8 // max images can be selected
            isShowCamera = false // show camera or not
            // savePath is assigned twice, and the later assignment to the external storage root
            // replaces "Camera".
            savePath = ImagePickerSavePath("Camera")
            // captured image directory name
            savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, isRelative = false)
            // custom save path directory
            if (isExclude) {
                excludedImages = images.toFiles()
            } else {
                selectedImages = images
            }
        }
    }




    /**
     * Holds the most recent picker result; createConfig reads it and the launcher callback refills
     * it.
     */
    internal val images = ArrayList<Image>()

    private fun openGallery() {
        launcher.launch(createConfig())
    }

    private var mImageFilePath: String? = null

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts. The
     * callback replaces images with the result, then checks and opens each image.
     */
    private val launcher = registerImagePicker {
        images.clear()
        images.addAll(it)

            images.forEach { image ->



                try {

                if (isImageSupported(image.path)) {
                    try {
                        openFreeCropActivity(image.path)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    showToast("image is not supported")
                }


            }catch (e: Exception) {
                    e.printStackTrace()
                // The empty-string prefix turns a null message into the text "null" rather than
                // failing.
                Toast.makeText(this,""+e.localizedMessage,Toast.LENGTH_SHORT).show()


            }catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    Toast.makeText(this,""+e.localizedMessage,Toast.LENGTH_SHORT).show()


            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful free crop sends the path returned in its result intent on to
        // EraseCropActivity. A cancel or null data leaves the user on this screen.
        if (requestCode == REQUEST_CODE_FREE_CROP_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.run {
                startActivityForResult(
                    Intent(this@PreviewActivity, EraseCropActivity::class.java).putExtra(
                        EXTRA_IMAGE_PATH, getStringExtra(EXTRA_IMAGE_PATH)
                    ), REQUEST_CODE_ERASE_CROP_ACTIVITY
                )
            }
        }

        // After the erase step, EditingActivity is started and this activity finishes, so back
        // does not return to the preview.
        if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.run {
                startActivity(
                    Intent(this@PreviewActivity, EditingActivity::class.java).putExtra(
                        EXTRA_IMAGE_PATH, getStringExtra(EXTRA_IMAGE_PATH)
                    )
                )
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back shows this dialog instead of leaving. Because it is not cancelable, only Exit or
        // Cancel closes it.
        val builder = AlertDialog.Builder(this, R.style.AppTheme_CustomDialog)
        builder.setTitle("Exit!")
            .setIcon(R.mipmap.ic_launcher)
            .setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton(
                "Exit"
            ) { dialog, id -> finish() }
            .setNegativeButton(
                "Cancel"
            ) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    inner class MyBounceInterpolator(private val mAmplitude: Double, private val mFrequency: Double) :
        Interpolator {
        override fun getInterpolation(time: Float): Float {
            // Computes 1 - e^(-t/amplitude)·cos(frequency·t). At t = 0 this gives 0. At t = 1,
            // e^-5 ≈ 0.0067 and cos(20) ≈ 0.408, giving about 0.997, so the value overshoots and
            // settles near 1.
            return (-1 * Math.pow(Math.E, -time / mAmplitude) * cos(mFrequency * time) + 1).toFloat()
        }
    }

    /**
     * Same check as hasPermissions, but always against this activity.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, permission: Int) {
        ActivityCompat.requestPermissions(this, permissions, permission)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_READ_PERMISSION) {

            // Only the first grant result is checked. On older SDKs that is the read permission,
            // and the write result is ignored.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns true only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private fun isImageSupported(path: String): Boolean {

        try {

            // Takes the last three characters as the extension, so "a.GIF" is rejected. A path
            // shorter than three characters throws here, the exception is caught, and the check
            // moves on to decoding.
            val substring = path.substring(path.length - 3)
            if (substring.equals("gif", ignoreCase = true)) {
                return false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        var flag:Boolean=false
        try {
            // Decodes the full bitmap. A null result, meaning the file cannot be decoded, yields
            // false, and running out of memory also returns false.
            flag= BitmapFactory.decodeFile(path)!=null
        }catch (outOfMemoryException:OutOfMemoryError){
            return flag
        }
        return flag
    }



    private fun openFreeCropActivity(path:String) {
        // "pos" defaults to 0 when the extra is absent, which selects the crop chain.
        if (intent.getIntExtra("pos",0)==0) {
            startActivityForResult(Intent(this@PreviewActivity, FreeCropActivity::class.java).putExtra(
                EXTRA_IMAGE_PATH, path),
                REQUEST_CODE_FREE_CROP_ACTIVITY)
        }else if(intent.getIntExtra("pos",0)==2){
            // The decoded bitmap is placed in a static field on FrameseffectActivity before that
            // activity starts.
            FrameseffectActivity.mainbitmap=BitmapFactory.decodeFile(path)
            startActivity(Intent(this@PreviewActivity,FrameseffectActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this@PreviewActivity,FiltersActivity::class.java).putExtra("path",path))
            finish()
        }
    }


    private fun showToast(message: String) {
        // On API 25 only, ToastCompat is used, with a listener that logs the message when the
        // toast's window token is rejected.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT)
                .setBadTokenListener { toast -> Log.e("failed toast", message) }
                .show()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

}
