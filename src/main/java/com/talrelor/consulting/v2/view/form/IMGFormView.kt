/*
 * Shows an image question in a form: tapping the take-image button opens a camera picker,
 * compresses the captured photo into a fixed external folder, and puts its URI in a read-only text
 * field and a preview. Each change to that field runs notifyForm, which turns every
 * comma-separated condition on or off depending on whether a path is present. The view listens on
 * EventBus only while attached to a window. An ImageFormRequest posted on tap focuses the field of
 * the view whose seqNo matches, and a SetImageUrlRequest loads the illustration URL with Picasso.
 * onGetKecakData returns the path wrapped in a FormFile keyed by idQuestion, and
 * onAutoFillKecakViewData restores it from JSON when the file still exists.
 */
package com.talrelor.consulting.v2.view.form

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View

import com.google.gson.Gson
import com.talrelor.consulting.extension.util.withListener
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.ImageFormRequest
import com.talrelor.consulting.v2.model.eventbus.SetImageUrlRequest
import com.talrelor.consulting.v2.model.local.file.FormFile
import com.talrelor.consulting.v2.model.view.IMGProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.MyImagePicker
import com.talrelor.consulting.v2.view.form.core.FormView
import com.squareup.picasso.Picasso
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.formelement_image.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IMGFormView : FormView<IMGProperty> {
    /**
     * Compressed copies go under external storage, and initCustomDirectory creates the folder
     * before each compression.
     */
    private val dir = Environment.getExternalStorageDirectory().toString() + "/RetaConsulting" + "/Images/Compressed"

    private var imagePath: String? = null


    constructor(
        context: Context,
        property: IMGProperty,
        isPropertyBlank: Boolean
    ) : super(context, property, isPropertyBlank) {
        // A blank property skips inflation, so the synthetic view references below can only be
        // used when isPropertyBlank is false.
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_image, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Tying registration to window attachment means the @Subscribe handlers run only while the
        // view is on screen, and unregistering on detach stops the bus from holding on to the
        // view.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initProperty() {
        txt_image_question.text = property.question
        txt_seq_no.text = property.seqNo.toString()
        // The user cannot edit the field, so it changes only through the camera callback or
        // auto-fill, and each change reaches notifyForm through the watcher.
        edt_image_path.isEnabled = false
        edt_image_path.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                notifyForm()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
        })
        btn_take_image.setOnClickListener {
            pickImageFromCamera()
            // Posting this seqNo lets onImageFormResponse focus the path field in the matching
            // view, while other image views ignore the request.
            EventBus.getDefault().post(ImageFormRequest(property.seqNo!!))
        }
    }

    private fun pickImageFromCamera() {
        val builder = MyImagePicker.Builder(context as Activity)
        // The first lambda runs with the captured image, and the second runs on failure and only
        // shows a toast.
        builder.withListener({ imageUri: Uri? ->
                initCustomDirectory()
                val imageFile = File(imageUri?.path)
                val imagePathName = imageFile.name
                imagePath = "file://$dir/$imagePathName"
                // The copy is scaled to at most 640 by 480 at quality 60.
                Compressor(App.context)
                    .setQuality(60)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setDestinationDirectoryPath(dir)
                    .compressToFile(imageFile)

                // Setting the text fires afterTextChanged, so conditions are re-notified before
                // the preview is updated.
                edt_image_path.setText(imagePath)
                if (imagePath != null){
                    ilustration_image.visibility = View.VISIBLE
                    ilustration_image.setImageURI(Uri.parse(imagePath))
                }else{
                    ilustration_image.visibility = View.GONE
                }

            }, {
                Common.showToast(R.string.label_gagal_gambar)
            })
        builder.build()
            .onCameraSelection()
    }

    /**
     * Makes sure the folder exists and holds a .nomedia marker; a failure to create the marker is
     * only logged.
     */
    private fun initCustomDirectory(): File{
        val imagesFolder = File(dir)
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs()
        }
        // Keeps the gallery from indexing the compressed images
        val file = File(imagesFolder.toString() + "/.nomedia")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return imagesFolder
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageFormResponse(data: ImageFormRequest) {
        val id = data.id
        // Only the view whose seqNo matches the id posted from the button handler takes focus.
        if(id == property.seqNo){
            edt_image_path.requestFocus()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setImageUrlResponse(data: SetImageUrlRequest) {
        try{
            val id = property.seqNo.toString()
            // The view reacts only when its seqNo equals the number shown in txt_seq_no, set in
            // initProperty, and any exception raised here is caught and logged instead of
            // propagated.
            if(id == txt_seq_no.text.toString()){
                // A null or empty urlImage hides both the label and the image; otherwise Picasso
                // shows the progress placeholder until the remote image loads.
                if (property.urlImage.isNullOrEmpty()) {
                    lbl_illustration.visibility = View.GONE
                    ilustration_image_url.visibility = View.GONE
                } else {
                    lbl_illustration.visibility = View.VISIBLE
                    ilustration_image_url.visibility = View.VISIBLE
                    Picasso.get().load(property.urlImage).placeholder(R.drawable.progress_animation)
                        .into(ilustration_image_url)
                }
            }
        }catch (e: Exception){
            Common.printStackTrace(e)
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        // A hidden question returns null and adds nothing, while a visible one always returns an
        // entry, holding an empty Uri string when no image was taken.
        if (visibility != View.GONE) {
            val imageUrl = if (imagePath != null) {
                Uri.parse(imagePath)
            } else {
                Uri.EMPTY
            }

            val file = FormFile(imageUrl.toString())
            return Pair("${property.idQuestion}", file)
        }
        return null
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        super.onAutoFillKecakViewData(data)
        if (data is String) {
            val file = Gson().fromJson(data, FormFile::class.java)
            val imageUrl = Uri.parse(file.uriString)
            if(File(imageUrl.path).exists()){
                imagePath = imageUrl.path

                edt_image_path.setText(file.uriString)
                ilustration_image.visibility = View.VISIBLE
                ilustration_image.setImageURI(imageUrl)
            }
        }
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == GONE) {
            return true
        } else {
            // Validation checks the text field rather than imagePath, and a hidden view always
            // passes.
            if (edt_image_path.text.isNullOrEmpty()) {
                edt_image_path.error = resources.getString(R.string.label_error_kosong)
                return false
            }
        }
        return true
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return IMGFormView(context, property as IMGProperty, false)
    }

    override fun notifyForm() {
        // An empty field notifies false and a set path notifies true; for example, with condition
        // "a,b" both a and b turn true once a photo is taken.
        if (edt_image_path.text.toString().isEmpty()) {
            notifyForm(false)
        } else {
            notifyForm(true)
        }
    }

    private fun notifyForm(value: Boolean) {
        val condition = property.condition
        if (!condition.isNullOrEmpty()) {
            // Each comma-separated entry goes to notifyFormView as written, without trimming.
            val conditions = condition.split(",")
            for (s in conditions) {
                notifyFormView(s, value)
            }
        }
    }
}
