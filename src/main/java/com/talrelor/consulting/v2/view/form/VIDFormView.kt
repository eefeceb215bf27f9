/*
 * Renders one form question whose answer is a recorded video: the layout shows the question, a
 * read-only path field and a record button. Pressing the button posts a VideoRecordRequest
 * carrying the property's seqNo on the EventBus. A VideoRecordResponse with the same id fills the
 * path field and videoPath, but only while the view is attached. Each change to the path field
 * runs notifyForm, which tells every form listed in property.condition whether a video is present.
 * onGetKecakData and onAutoFillKecakViewData turn videoPath into and out of a FormFile holding a
 * file Uri string.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.VideoRecordRequest
import com.talrelor.consulting.v2.model.eventbus.VideoRecordResponse
import com.talrelor.consulting.v2.model.local.file.FormFile
import com.talrelor.consulting.v2.model.view.VIDProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class VIDFormView(context: Context, property: VIDProperty, isPropertyBlank: Boolean)
    : FormView<VIDProperty>(context, property, isPropertyBlank) {

    /**
     * Filesystem path of the current video. It stays null until a response or an autofill sets it,
     * and while null onGetKecakData reports Uri.EMPTY.
     */
    private var videoPath: String? = null

    /**
     * A blank property gets no layout, so the findViewById calls elsewhere would find nothing for
     * it.
     */
    init {
        if(!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering only while attached ties event delivery to the view's time in a window, and
        // onDetachedFromWindow undoes it so the bus keeps no detached view.
        EventBus.getDefault().register(this)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        KecakView.inflate(context, R.layout.formelement_video, this)
    }

    private fun initProperty() {
        findViewById<TextView>(R.id.txt_video_question).text = property.question

        // The field cannot be typed into; only a record response or an autofill sets its text.
        findViewById<EditText>(R.id.edt_video_path).isEnabled = false

        findViewById<EditText>(R.id.edt_video_path).addTextChangedListener(object  : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                notifyForm()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })


        findViewById<Button>(R.id.btn_take_video).setOnClickListener(object  : OnClickListener {
            override fun onClick(p0: View?) {
                // A null seqNo posts nothing, since responses are matched by that number.
                property.seqNo?.let { EventBus.getDefault().post(VideoRecordRequest(it)) }
            }

        })
    }

    override fun onGetKecakData(): Pair<String, Any>? {

         if (visibility == View.GONE) {
             return null
         }

        // With no video the value is a FormFile of Uri.EMPTY's string; otherwise it holds a file
        // Uri built from videoPath.
        return Pair("${property.idQuestion}", FormFile((videoPath?.let { Uri.fromFile(File(it)) } ?: Uri.EMPTY).toString()))
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        if (data is String) {
            // data is expected to be FormFile JSON. The path is restored only when that file still
            // exists; otherwise the field stays empty and validation fails.
            val formFile = Gson().fromJson(data, FormFile::class.java)
            val uri = Uri.parse(formFile.uriString)
            val file = File(uri.path)
            if (file.exists()) {
                videoPath = uri.path
                findViewById<EditText>(R.id.edt_video_path).setText(formFile.uriString)
            }
        }
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) {
            return true
        }
        return when {
            // Validation checks the field text, not videoPath; the response handler and autofill
            // set both together.
            findViewById<EditText>(R.id.edt_video_path).text.isNullOrEmpty() -> {
                findViewById<EditText>(R.id.edt_video_path).error = resources.getString(R.string.label_error_kosong)
                false
            }
            else -> true
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    fun onVideoRecordResponse(event: VideoRecordResponse) {

        val seqNo = event.id
        // Responses for other questions carry another id and are ignored, and with a null seqNo
        // every response is ignored.
        property.seqNo?.let {
            if (seqNo == it) {
                findViewById<EditText>(R.id.edt_video_path).requestFocus()
                val fromFile = Uri.parse(event.filePath)
                // setText fires the watcher, so notifyForm runs here with the new non-empty text.
                findViewById<EditText>(R.id.edt_video_path).setText(fromFile.toString())
                videoPath = event.filePath
            }
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return VIDFormView(context, property as VIDProperty, false)
    }

    override fun notifyForm() {
        if (findViewById<EditText>(R.id.edt_video_path).text.toString().isEmpty()) {
            notifyForm(false)
        } else {
            notifyForm(true)
        }
    }

    /**
     * condition is a comma list of target ids, and each one gets the same status; for example,
     * "A,B" with a path set sends true to both A and B.
     */
    private fun notifyForm(status: Boolean) {
        val condition = property.condition
        if (!condition.isNullOrEmpty()) {
            val conditionList = condition.split(",")
            conditionList.forEach {
                notifyFormView(it, status)
            }

        }
    }
}
