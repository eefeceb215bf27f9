package com.talrelor.consulting.v2.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes a photo with the camera app into
 * <external files dir>/Pictures/Images/IMG_<time>.jpg (shared through the FileProvider
 * "<package>.fileprovider"). A headless Fragment added to the host activity starts the capture and
 * receives its result, so the host's onActivityResult is not involved. The listener gets the
 * file:// Uri of the photo; the failure callback runs when the photo can't be taken or is missing.
 * Cancelling the camera calls neither.
 */
class MyImagePicker private constructor(private val builder: Builder) {

    class Builder(val activity: Activity) {
        internal var onImageSelected: ((Uri?) -> Unit)? = null
        internal var onFailure: (() -> Unit)? = null

        fun build(): MyImagePicker = MyImagePicker(this)
    }

    fun onCameraSelection() {
        val activity = builder.activity as? FragmentActivity
        if (activity == null) {
            builder.onFailure?.invoke()
            return
        }
        val fragment = CaptureFragment()
        fragment.onImageSelected = builder.onImageSelected
        fragment.onFailure = builder.onFailure
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        fragment.capture()
    }

    class CaptureFragment : Fragment() {
        internal var onImageSelected: ((Uri?) -> Unit)? = null
        internal var onFailure: (() -> Unit)? = null
        private var photoFile: File? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Kept across a rotation while the camera is open, with its callbacks and file.
            retainInstance = true
        }

        internal fun capture() {
            try {
                val context = context!!
                val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, "Images")
                if (!dir.exists() && !dir.mkdirs()) throw IllegalStateException("Cannot create $dir")
                val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
                val file = File(dir, "IMG_$stamp.jpg")
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                photoFile = file
                startActivityForResult(intent, REQUEST_CAMERA)
            } catch (e: Exception) {
                // Also ActivityNotFoundException: no camera app.
                Common.printStackTrace(e)
                finish(false)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CAMERA) return
            val file = photoFile
            if (resultCode == Activity.RESULT_OK) {
                finish(file != null && file.length() > 0)
            } else {
                file?.delete()
                photoFile = null
                finish(null)
            }
        }

        /** success null: cancelled, no callback. */
        private fun finish(success: Boolean?) {
            when (success) {
                true -> onImageSelected?.invoke(Uri.fromFile(photoFile))
                false -> onFailure?.invoke()
                null -> {}
            }
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "MyImagePicker"
        private const val REQUEST_CAMERA = 0x1a
    }
}
