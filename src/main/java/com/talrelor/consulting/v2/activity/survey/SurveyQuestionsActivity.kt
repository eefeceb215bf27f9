/*
 * Hosts `SurveyQuestionsFragment` and carries out the audio and video capture it asks for through
 * EventBus. An `AudioRecordRequest` or `VideoRecordRequest` carries an id, which is stored before
 * runtime permissions are requested. Once the permissions are granted, audio is recorded by
 * `AudioRecordActivity` as a .wav and converted to MP3, and video is captured through
 * `VideoPicker`. Each result comes back in `onActivityResult` and is posted as an
 * `AudioRecordResponse` or `VideoRecordResponse` tagged with the stored id. The activity is
 * registered on the bus only between `onStart` and `onStop`, so events posted outside that window
 * are not handled here.
 */
package com.talrelor.consulting.v2.activity.survey

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.View
import cafe.adriel.androidaudioconverter.AndroidAudioConverter
import cafe.adriel.androidaudioconverter.callback.IConvertCallback
import cafe.adriel.androidaudioconverter.callback.ILoadCallback
import cafe.adriel.androidaudioconverter.model.AudioFormat
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.AudioRecordActivity
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.fragment.Survey.SurveyQuestionsFragment
import com.talrelor.consulting.v2.model.eventbus.AudioRecordRequest
import com.talrelor.consulting.v2.model.eventbus.AudioRecordResponse
import com.talrelor.consulting.v2.model.eventbus.SurveyQuestionsBack
import com.talrelor.consulting.v2.model.eventbus.VideoRecordRequest
import com.talrelor.consulting.v2.model.eventbus.VideoRecordResponse
import com.talrelor.consulting.v2.util.Common
import valrerix.present.permissionhelper.util.PermissionHelper
import java.io.File
import java.io.IOError
import kotlinx.android.synthetic.main.survey_question_activity.*
import net.alhazmy13.mediapicker.Video.VideoPicker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SurveyQuestionsActivity : CoreActivityAndroid() {
    private var surveyName: String? = null
    private val viewResId = R.layout.survey_question_activity
    private lateinit var permissionHelper: PermissionHelper
    private val REQUESTAUDIORECORD = 1213
    /**
     * Base directory for recordings on external storage; `recordAudio` creates it on demand and
     * builds its file names under the same path.
     */
    private val audioPath = File(Environment.getExternalStorageDirectory().toString() + "/RetaConsulting/Audio/")
    private var audioFilePath: String? = null
    private var videoFilePath: String? = null
    private var outputAudioFilePath: String? = null
    /**
     * Only the latest request id is kept, so a second audio request before the first finishes
     * overwrites it and both results are tagged with the newer id.
     */
    private var audioRequestId: Int? = null
    private var videoRequestId: Int? = null

    override val viewRes: Int
        get() = viewResId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        surveyName = intent.getStringExtra("survey_name")
        // Requires the "survey_name" extra, which `launchIntent` always sets. Names longer than 20
        // characters are cut, e.g. a 25-character name shows its first 20 characters plus "...".
        txt_head_title.text = if (surveyName!!.length > 20) surveyName!!.substring(0, 20) + "..." else surveyName!!

        val surveyFragment = SurveyQuestionsFragment()
        // The fragment receives every extra put by `launchIntent` (survey data, ids, location,
        // date, draft flag) as its arguments.
        surveyFragment.arguments = intent.extras

        supportFragmentManager
                .beginTransaction()
                .add(R.id.container_survey_questions, surveyFragment, "SurveyQuestionsFragment")
                .commit()

        if (intent.getBooleanExtra("is_draft", true)) {
            txt_back_title.text = resources.getString(R.string.draft_survey)
        } else {
            txt_back_title.text = resources.getString(R.string.fill_survey)
        }

        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // The converter must be loaded before `convert()` is used in `onActivityResult`. A
        // successful load needs no action; a failed load only shows a toast, so later conversions
        // may fail.
        val callback = object : ILoadCallback {
            override fun onSuccess() {
            }

            override fun onFailure(error: Exception) {
                Common.showToast("FFmpeg is not supported by device")
            }
        }

        AndroidAudioConverter.load(this, callback)
    }

    /**
     * `super` is not called, so back does not close the activity by itself; the fragment receives
     * `SurveyQuestionsBack` and decides what happens.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(SurveyQuestionsBack(true))
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with the unregister in `onStop`, so the subscriber methods
        // below only receive events while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it leads to permission requests and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioRecordRequest(event: AudioRecordRequest) {
        audioRequestId = event.id
        initPermissions()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoRecordRequest(event: VideoRecordRequest) {
        videoRequestId = event.id
        initPermissionsVideo()
    }

    private fun recordAudio() {
        if (!audioPath.exists()) {
            audioPath.mkdirs()
        }

        // One timestamp is shared by both paths, so the .wav input and the .mp3 name have the same
        // base name, e.g. 1700000000000.wav and 1700000000000.mp3.
        val millis = System.currentTimeMillis()
        audioFilePath = Environment.getExternalStorageDirectory().toString() + "/RetaConsulting/Audio/" + millis + ".wav"
        outputAudioFilePath = Environment.getExternalStorageDirectory().toString() + "/RetaConsulting/Audio/" + millis + ".mp3"
        if (audioFilePath != null) {
            // The recorder writes to the path passed in "file_path". Its result comes back under
            // `REQUESTAUDIORECORD`.
            val intent = Intent(this, AudioRecordActivity::class.java)
            intent.putExtra("file_path", audioFilePath)
            startActivityForResult(intent, REQUESTAUDIORECORD)
        }
    }

    private fun videoPicker() {
        // Only a directory is given; `VideoPicker` chooses the file name. The MP4 extension and
        // camera mode are set on the builder.
        videoFilePath = Environment.getExternalStorageDirectory().toString() + "/RetaConsulting/Video/"

        VideoPicker.Builder(this).mode(VideoPicker.Mode.CAMERA)
                .directory(videoFilePath)
                .extension(VideoPicker.Extension.MP4)
                .enableDebuggingMode(true)
                .build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUESTAUDIORECORD ->
                if (resultCode == Activity.RESULT_OK && audioRequestId != null && audioFilePath != null) {
                    try {

                        // The dialog is dismissed in both converter callbacks, so every finished
                        // conversion, success or failure, removes it.
                        showProgressDialog(this, R.string.converting)

                        AndroidAudioConverter.with(this)
                                .setFile(File(audioFilePath))

                                .setFormat(AudioFormat.MP3)

                                .setCallback(object : IConvertCallback {
                                    override fun onSuccess(convertedFile: File) {

                                        // The path posted is the converted MP3 file from the
                                        // converter, not `audioFilePath`. The id lets the fragment
                                        // match the answer to the question that asked.
                                        val response = AudioRecordResponse(audioRequestId!!, convertedFile.toString())
                                        EventBus.getDefault().post(response)

                                        dismissProgressDialog()
                                    }

                                    override fun onFailure(error: Exception) {

                                        Common.showToast(error.message ?: error.toString())
                                        dismissProgressDialog()
                                    }
                                })
                                .convert()

                    } catch (ex: IOError) {
                        Common.printStackTrace(ex)

                    } catch (ex: Exception) {
                        Common.printStackTrace(ex)
                    }
                }
            // request code used by VideoPicker
            VideoPicker.VIDEO_PICKER_REQUEST_CODE ->
                if (resultCode == Activity.RESULT_OK) {
                    // On success the picker's intent must be present and hold a list under
                    // `EXTRA_VIDEO_PATH`. Only the first path is used.
                    val mPaths = data!!.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH) as List<*>
                    // No response is posted when no request id was stored or the list is empty.
                    if (videoRequestId != null && !mPaths.isEmpty()) {
                        val response = VideoRecordResponse(videoRequestId!!, "${mPaths[0]}")
                        EventBus.getDefault().post(response)
                    }
                }
        }
    }

    /**
     * A new helper is created per request, replacing any earlier one. The grant listener starts
     * recording without checking `completeGrant`.
     */
    private fun initPermissions() {
        permissionHelper = PermissionHelper(this)
        permissionHelper.setPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionHelper.setOnPermissionGrantedListener(object : PermissionHelper.OnPermissionGrantedListener {
            override fun onPermissionGranted(helper: PermissionHelper, completeGrant: Boolean) {
                recordAudio()
            }
        })
        permissionHelper.setOnPermissionDeniedListener(object : PermissionHelper.OnPermissionDeniedListener {
            override fun onPermissionDenied(helper: PermissionHelper, deniedPermissions: List<String>, completelyDenied: Boolean) {
                // Uses the default retry, which repeats this audio permission flow.
                showPermissionDialog(completelyDenied)
            }
        })
        permissionHelper.requestPermission()
    }

    /**
     * Same flow as `initPermissions` but with CAMERA instead of RECORD_AUDIO, and grant leads to
     * the video picker.
     */
    private fun initPermissionsVideo() {
        permissionHelper = PermissionHelper(this)
        permissionHelper.setPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionHelper.setOnPermissionGrantedListener(object : PermissionHelper.OnPermissionGrantedListener {
            override fun onPermissionGranted(helper: PermissionHelper, completeGrant: Boolean) {
                videoPicker()
            }
        })
        permissionHelper.setOnPermissionDeniedListener(object : PermissionHelper.OnPermissionDeniedListener {
            override fun onPermissionDenied(helper: PermissionHelper, deniedPermissions: List<String>, completelyDenied: Boolean) {
                // Passes a retry that repeats the video flow; without it the dialog's default
                // retry would start the audio flow instead.
                showPermissionDialog(completelyDenied) { initPermissionsVideo() }
            }
        })
        permissionHelper.requestPermission()
    }

    /**
     * The `retry` parameter decides which permission flow the positive button repeats. Because the
     * dialog cannot be cancelled, the user must choose one of its buttons.
     */
    private fun showPermissionDialog(completelyDenied: Boolean, retry: () -> Unit = { initPermissions() }) {
        val alertDialog = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
        alertDialog.setTitle(resources.getString(R.string.label_warning))
        alertDialog.setCancelable(false)
        // Declining finishes this activity.
        alertDialog.setNegativeButton(resources.getString(R.string.label_close_app)) { dialog, id ->
            dialog.dismiss()
            finish()
        }

        // While the user can still be asked again, the positive button runs `retry`. Once
        // permissions are completely denied, it opens the app's system settings instead, since a
        // new request would not show a prompt.
        if (!completelyDenied) {
            alertDialog.setMessage(resources.getString(R.string.label_message_audio_requirement))
            alertDialog.setPositiveButton(resources.getString(R.string.label_show_permission)) { dialog, which ->
                dialog.dismiss()
                retry()
            }

        } else {
            alertDialog.setMessage(resources.getString(R.string.label_message_apps_requirement_completely_denied))
            alertDialog.setPositiveButton(resources.getString(R.string.label_show_setting)) { dialog, which ->
                dialog.dismiss()
                PermissionHelper.startSettingsActivity(this@SurveyQuestionsActivity, packageName)
            }
        }
        alertDialog.show()
    }

    companion object {

        /**
         * Every extra read by this activity and its fragment is set here, so the fragment always
         * finds each key present.
         */
        fun launchIntent(context: Context, dataSurvey: String, idSurvey: Int,
                         idSave: Long? = null, nameSurvey: String, longitude: String,
                         latitude: String, updatedDate: String, isDraft: Boolean) {

            val intent = Intent(context, SurveyQuestionsActivity::class.java)
            intent.putExtra("data_survey", dataSurvey)
            intent.putExtra("id_survey", idSurvey)
            intent.putExtra("survey_name", nameSurvey)
            // A null `idSave` is stored as 0L, so the extra is always a Long and the reader can
            // use 0 as its "not saved" value.
            if (idSave != null) {
                intent.putExtra("id_save", idSave)
            } else {
                intent.putExtra("id_save", 0L)
            }
            intent.putExtra("longitude", longitude)
            intent.putExtra("latitude", latitude)
            intent.putExtra("updated_date", updatedDate)
            intent.putExtra("is_draft", isDraft)
            context.startActivity(intent)
        }
    }
}
