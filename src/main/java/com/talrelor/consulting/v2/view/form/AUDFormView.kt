/*
 * Shows an audio question with a read-only path field and a record button, and turns a recording
 * into a form answer. Pressing the button posts an AudioRecordRequest carrying this question's
 * seqNo on the EventBus. While attached to a window, the view receives AudioRecordResponse events
 * on the main thread and keeps only the one whose id matches, storing its path. Each change to the
 * path text runs notifyForm, which passes one shared flag to every comma-separated id in the
 * property's condition.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View

import com.google.gson.Gson
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.eventbus.AudioRecordRequest
import com.talrelor.consulting.v2.model.eventbus.AudioRecordResponse
import com.talrelor.consulting.v2.model.local.file.FormFile
import com.talrelor.consulting.v2.model.view.AUDProperty
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

import java.io.File

import kotlinx.android.synthetic.main.formelement_audio.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AUDFormView(context: Context, property: AUDProperty, isPropertyBlank: Boolean) : FormView<AUDProperty>(context, property, isPropertyBlank) {

    /**
     * Path of the recording, set by a matching response or by autofill; while it is null,
     * onGetKecakData sends an empty Uri.
     */
    private var audioPath: String? = null

    init {
        // A blank instance inflates no layout, so none of the synthetic views exist for it;
        // constructView always builds non-blank copies.
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows window attach and detach, so only views on screen receive record
        // responses.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        inflate(context, R.layout.formelement_audio, this)
    }

    private fun initProperty() {
        txt_audio_question.text = property.question
        // The path can change only through setText in the response handler or autofill, and the
        // watcher still fires for those calls.
        edt_audio_path.isEnabled = false
        edt_audio_path.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                notifyForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        btn_record_audio.setOnClickListener {
            val seqNo = property.seqNo
            // seqNo is the id that pairs a request with its response; without it the button does
            // nothing.
            if (seqNo != null) {
                EventBus.getDefault().post(AudioRecordRequest(id = seqNo))
            }
        }
    }

    override fun onGetKecakData(): Pair<String, Any>? {
        if (visibility == View.GONE) return null

        val audioFile = if (audioPath == null) Uri.EMPTY else Uri.fromFile(File(audioPath))
        return Pair("${property.idQuestion}", FormFile(uriString = audioFile.toString()))
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        super.onAutoFillKecakViewData(data)
        if (data is String) {
            // Autofill data is FormFile JSON; it is restored only if the file at its URI path
            // still exists.
            val file = Gson().fromJson(data, FormFile::class.java)

            if (File(Uri.parse(file.uriString).path).exists()) {
                val uri = Uri.parse(file.uriString)
                audioPath = uri.path
                edt_audio_path.setText(file.uriString)
            }
        }
    }

    override fun onValidateKecakView(): Boolean {
        if (visibility == View.GONE) return true

        // Validation checks the displayed path text, not audioPath.
        return if (edt_audio_path.text == null || edt_audio_path.text.isEmpty()) {
            edt_audio_path.error = resources.getString(R.string.label_error_kosong)
            false
        } else {
            true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioRecordResponse(response : AudioRecordResponse){
        val responseId = response.id
        val seqNo = property.seqNo
        // Several audio views can share the bus, so a response is applied only where its id equals
        // this view's seqNo.
        if (seqNo != null && responseId == seqNo){
            btn_record_audio.requestFocus()
            val audioFile = Uri.parse(response.filePath)
            // setText runs the watcher, and so notifyForm, before audioPath is assigned;
            // notifyForm reads only the text.
            edt_audio_path.setText(audioFile.toString())
            audioPath = response.filePath
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return AUDFormView(context = context, property = property as AUDProperty, isPropertyBlank = false)
    }

    override fun notifyForm() {
        if (edt_audio_path.text.toString().isEmpty()) {
            notifyForm(false)
        } else {
            notifyForm(true)
        }
    }

    /**
     * Condition "q5,q7" with a non-empty path calls notifyFormView("q5", true) and
     * notifyFormView("q7", true).
     */
    private fun notifyForm(isVisible: Boolean) {
        val condition = property.condition

        if (!condition.isNullOrEmpty()) {
            for (it in condition.split(",")) {
                notifyFormView(it, isVisible)
            }
        }
    }
}
