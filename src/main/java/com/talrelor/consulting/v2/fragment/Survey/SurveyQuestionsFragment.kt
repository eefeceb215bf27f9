/*
 * Loads the questions for one survey through a presenter and turns them into a single form
 * description in JSON. It then builds a view tree from that JSON, adds it to the layout, refills a
 * saved draft when there is one, and starts an elapsed-time counter. When a GetDataRequest arrives
 * over EventBus, it validates the form and, depending on network state, either offers submit, save
 * draft or cancel, or goes straight to a draft dialog. Submission sends the answers as multipart
 * parts, and per-file upload progress drives a percentage dialog. The SurveyRealm in dataInput and
 * the "HH:MM:SS" string in timerQuestion are shared by every save and submit path, and formView
 * stays null until interpretation succeeds.
 */
package com.talrelor.consulting.v2.fragment.Survey

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.api.util.MultipartHelper
import com.talrelor.consulting.v2.api.util.ProgressRequestBody
import com.talrelor.consulting.v2.fragment.core.CoreFragment
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.eventbus.ButtonStatus
import com.talrelor.consulting.v2.model.eventbus.CheckScroll
import com.talrelor.consulting.v2.model.eventbus.GetDataRequest
import com.talrelor.consulting.v2.model.eventbus.SetImageUrlRequest
import com.talrelor.consulting.v2.model.eventbus.SurveyQuestionsBack
import com.talrelor.consulting.v2.model.local.file.FormFile
import com.talrelor.consulting.v2.model.realm.SurveyRealm
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionResponse
import com.talrelor.consulting.v2.model.view.AUDProperty
import com.talrelor.consulting.v2.model.view.DLProperty
import com.talrelor.consulting.v2.model.view.FTProperty
import com.talrelor.consulting.v2.model.view.IMGProperty
import com.talrelor.consulting.v2.model.view.MCProperty
import com.talrelor.consulting.v2.model.view.MSProperty
import com.talrelor.consulting.v2.model.view.NMRBIProperty
import com.talrelor.consulting.v2.model.view.NMRBQProperty
import com.talrelor.consulting.v2.model.view.NMRProperty
import com.talrelor.consulting.v2.model.view.PERBIProperty
import com.talrelor.consulting.v2.model.view.PERProperty
import com.talrelor.consulting.v2.model.view.PHONEProperty
import com.talrelor.consulting.v2.model.view.RANKProperty
import com.talrelor.consulting.v2.model.view.RNGBIProperty
import com.talrelor.consulting.v2.model.view.RNGProperty
import com.talrelor.consulting.v2.model.view.RetaFormProperty
import com.talrelor.consulting.v2.model.view.SCABIProperty
import com.talrelor.consulting.v2.model.view.SCAProperty
import com.talrelor.consulting.v2.model.view.SUBMITProperty
import com.talrelor.consulting.v2.model.view.VIDProperty
import com.talrelor.consulting.v2.model.view.YNBIProperty
import com.talrelor.consulting.v2.model.view.YNProperty
import com.talrelor.consulting.v2.model.view.core.RetaProperty
import com.talrelor.consulting.v2.presenter.SubmitSurveyPresenter
import com.talrelor.consulting.v2.presenter.SurveyQuestionsPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.SubmitSurveyInterface
import com.talrelor.consulting.v2.presenter.presenterInterface.SurveyQuestionsInterface
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.RealmDBUtil
import com.talrelor.consulting.v2.view.ProgressDialog
import com.talrelor.consulting.v2.view.form.AUDFormView
import com.talrelor.consulting.v2.view.form.DLFormView
import com.talrelor.consulting.v2.view.form.FTFormView
import com.talrelor.consulting.v2.view.form.IMGFormView
import com.talrelor.consulting.v2.view.form.MCFormView
import com.talrelor.consulting.v2.view.form.MSFormView
import com.talrelor.consulting.v2.view.form.NMRBIFormView
import com.talrelor.consulting.v2.view.form.NMRBQFormView
import com.talrelor.consulting.v2.view.form.NMRFormView
import com.talrelor.consulting.v2.view.form.PERBIFormView
import com.talrelor.consulting.v2.view.form.PERFormView
import com.talrelor.consulting.v2.view.form.PHONEFormView
import com.talrelor.consulting.v2.view.form.RANKFormView
import com.talrelor.consulting.v2.view.form.RNGBIFormView
import com.talrelor.consulting.v2.view.form.RNGFormView
import com.talrelor.consulting.v2.view.form.RetaFormView
import com.talrelor.consulting.v2.view.form.SCABIFormView
import com.talrelor.consulting.v2.view.form.SCAFormView
import com.talrelor.consulting.v2.view.form.SUBMITFormView
import com.talrelor.consulting.v2.view.form.VIDFormView
import com.talrelor.consulting.v2.view.form.YNBIFormView
import com.talrelor.consulting.v2.view.form.YNFormView
import com.evtatra.kecakinterpreter.KecakFormInterpreter
import com.evtatra.kecakinterpreter.model.form.FormElement
import com.evtatra.kecakviewinterpreter.KecakFormViewInterpreter
import com.evtatra.kecakviewinterpreter.view.KecakView
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import valrerix.present.realtimenetworkchecker.NetworkChecker
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Receives the question-loading callbacks, the submit callbacks, and the upload-progress
 * callbacks; it passes itself to MultipartHelper.generatePart as the progress listener.
 */
class SurveyQuestionsFragment : CoreFragment(), SurveyQuestionsInterface, SubmitSurveyInterface, ProgressRequestBody.OnUploadProgressListener  {
    override val viewRes = R.layout.survey_questions_fragment
    /**
     * Null until onFormViewInterpretationSuccess, and every read uses ?. so events that arrive
     * earlier see null form data.
     */
    private var formView: KecakView<*>? = null
    private var idSurvey: Int? = null
    /**
     * Raw survey string from the arguments, copied unchanged into each draft as strSurvey.
     */
    private var dataSurvey: String? = null
    /**
     * Pretty-printed JSON of the whole question response, set in onSurveyQuestionsSuccess and
     * stored in drafts as strJson.
     */
    private var dataJson: String? = null
    private var idUserLogin: Int? = null
    /**
     * Null when the argument is absent, and 0 is treated the same way by prepareDbDraft and
     * interpretView; only a nonzero value refers to an existing draft.
     */
    private var idSave: Long? = null
    private var isDraft: Boolean? = false
    private var presenter: SurveyQuestionsPresenter? = null
    private lateinit var presenterSurvey: SubmitSurveyPresenter
    /**
     * Location is kept as strings and sent with toString, so a missing value is sent as the text
     * "null".
     */
    private var longitude: String? = null
    private var latitude: String? = null
    private var updateDate: String? = null
    private var getDataRequestId: Int? = null
    /**
     * Maps each file field key to the highest percentage reported for it; it is cleared and seeded
     * with 0 per file before each submit.
     */
    private val uploadProgress = HashMap<String, Int>()
    var progressDialog: ProgressDialog? = null

    /**
     * Elapsed answering time as "HH:MM:SS"; a draft's stored duration replaces it, and it is
     * re-read from the chronometer before every save or submit.
     */
    private var timerQuestion : String = "00:00:00"

    /**
     * Creates both presenters, reads the arguments, restores draft location and duration when
     * needed, then requests the questions; the form is built later, in the success callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = SurveyQuestionsPresenter(this)
        presenterSurvey = SubmitSurveyPresenter(this)

        savedAccount = SavedAccountHelper.getSavedAccount()
        // A saved account must exist, because the !! throws otherwise.
        idUserLogin = savedAccount!!.idUserlogin

        lifecycle.addObserver(presenter!!)

        if (arguments != null) {
            dataSurvey = arguments!!.getString("data_survey")
            // getInt gives 0 when the key is missing, and the !! at the presenter call throws if
            // there were no arguments at all.
            idSurvey = arguments!!.getInt("id_survey")

            // idSave is set only when the key is present, which keeps "no key" (null) apart from
            // an explicit value.
            if (arguments!!.containsKey("id_save")) {
                idSave = arguments!!.getLong("id_save", 0)
            }
            isDraft = arguments!!.getBoolean("is_draft")
            updateDate = arguments!!.getString("updated_date")

            // For a draft, location and elapsed time come from the stored record looked up by
            // idSave; for a new survey, they come from the arguments.
            if(isDraft!!){
                if(idSave != null){
                    val surveyRealm = RealmDBUtil.getSurveyByIdSave(idSave!!)
                    if(surveyRealm != null) {
                        longitude = surveyRealm.longitude
                        latitude = surveyRealm.latitude
                        if(surveyRealm.duration != null) timerQuestion = surveyRealm.duration.toString()
                    }
                }
            }else{
                longitude = arguments!!.getString("longitude")
                latitude = arguments!!.getString("latitude")
            }
        }
        // A missing draft key is sent as 0L, the same value the rest of the class treats as "no
        // draft".
        presenter!!.surveyQuestions(idSurvey!!, idSave ?: 0L)

        // Posts CheckScroll(true) on every scroll change of the form container.
        requireView().findViewById<ScrollView>(R.id.scroll_view).viewTreeObserver.addOnScrollChangedListener {

            EventBus.getDefault().post(CheckScroll(true))
        }

    }

    /**
     * Chronometer's %s yields "MM:SS" under an hour and "H:MM:SS" above it, so the prefix keeps a
     * fixed HH:MM:SS look below ten hours. For example, 5 min gives "05:00", shown as "00:05:00",
     * and 1 h 2 min gives "1:02:00", shown as "01:02:00". Any failure is only logged.
     */
    fun initialChronMeter(){
        try {
            requireView().findViewById<Chronometer>(R.id.timer_question).format = "00:%s"

            requireView().findViewById<Chronometer>(R.id.timer_question).onChronometerTickListener = Chronometer.OnChronometerTickListener { chrono -> val time = SystemClock.elapsedRealtime()
                if (time - chrono.base > 1000 * 60 * 60) {
                    chrono.format = "0%s"
                } else {
                    chrono.format = "00:%s"
                }
            }

            // The stored text is shown at once, and the base is set so the counter resumes from
            // the stored duration instead of from zero.
            requireView().findViewById<Chronometer>(R.id.timer_question).text = timerQuestion
            requireView().findViewById<Chronometer>(R.id.timer_question).base = setDataChronMeter(timerQuestion)
            requireView().findViewById<Chronometer>(R.id.timer_question).start()
        }catch (e : Exception){
            Common.printStackTrace(e)
        }
    }

    /**
     * Turns "HH:MM:SS" into a chronometer base so that the elapsed time equals that duration. For
     * example, "00:05:30" is 330 s, so the base is now minus 330000 ms. A malformed string returns
     * now, which restarts the count from zero.
     */
    fun setDataChronMeter(dateTime : String) : Long{
        return try {
            //split dateTime into hours, minutes and seconds
            val convertDate = dateTime.split(":")
            val hours = Integer.parseInt(convertDate[0])
            val mins = Integer.parseInt(convertDate[1])
            val secs = Integer.parseInt(convertDate[2])
            SystemClock.elapsedRealtime() - (((hours * 60 * 60) + (mins * 60) + secs) * 1000)
        }catch (e : Exception){
            Common.printStackTrace(e)
            SystemClock.elapsedRealtime()
        }
    }

    /**
     * The inverse of setDataChronMeter: elapsed = now − base, split into hours, minutes and
     * seconds. For example, 3725000 ms gives 1 h, then 2 min from the remainder, then 5 s, which
     * is "01:02:05". Hours are not limited to two digits.
     */
    fun getDataChronMeter(timemilis : Long) : String{
        val elapsedMillis = SystemClock.elapsedRealtime() - timemilis
        val hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))
        return String.format("%02d:%02d:%02d",hours, minutes, seconds)
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handles the request to hand over the form data, and decides between a submit dialog and the
     * offline draft dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    fun onGetDataRequest(event: GetDataRequest) {

        getDataRequestId = event.id
        // The answers are read once here, and the submit button later uses this same map.
        val formData = formView?.getKecakData()

        // Fills dataInput now, so the draft button below only has to refresh the duration before
        // saving.
        prepareDbDraft()

        //Validate form
        val isValid = formView?.validateKecakView()
        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog_Alert)

        // The network state is only available from a CoreActivityAndroid host; any other host gets
        // an error toast.
        if(activity is CoreActivityAndroid) {
            when ((activity as CoreActivityAndroid).state) {
                // Online, there are three choices: submit, save draft or cancel. In every other
                // state, the draft dialog is shown instead.
                NetworkChecker.MOBILE_DATA, NetworkChecker.WIFI -> {
                    builder.setTitle(this.resources.getString(R.string.label_alert))
                    builder.setMessage(this.resources.getString(R.string.label_keterangan_submit))

                    builder.setPositiveButton(this.resources.getString(R.string.label_submit_api)) { di, i ->
                        di.dismiss()
                        // The validation result computed before the dialog decides: an invalid
                        // form shows a warning and sends nothing.
                        if (isValid!!) {

                            if(formView != null && presenterSurvey != null && formData != null) {
                                // Both lists are comma-joined keys with a trailing comma. For
                                // example, text key q1 and file key q2 give listParam "q1,q2," and
                                // listFile "q2,".
                                var listFile = ""
                                var listParam = ""

                                val listParts: MutableList<MultipartBody.Part> = ArrayList()
                                uploadProgress.clear()
                                for (datum in formData.entries) {
                                    // File answers become file parts that report progress to this
                                    // fragment, and seeding them at 0 makes files that have not
                                    // reported yet count in the mean.
                                    if(datum.value is FormFile) {
                                        listFile += datum.key + ","
                                        listParts.add(
                                            MultipartHelper.generatePart(
                                                context!!,
                                                datum.key,
                                                Uri.parse((datum.value as FormFile).uriString),
                                                this
                                            )
                                        )
                                        uploadProgress[datum.key] = 0
                                    }else{
                                        // Every other answer is sent as text through toString.
                                        listParts.add(MultipartBody.Part.createFormData(datum.key, datum.value.toString()))
                                    }
                                    listParam += datum.key + ","
                                }

                                // These fixed fields follow the answer parts.
                                listParts.add(MultipartBody.Part.createFormData("id_survey", idSurvey.toString()))
                                listParts.add(MultipartBody.Part.createFormData("lat", latitude.toString()))
                                listParts.add(MultipartBody.Part.createFormData("lng", longitude.toString()))
                                listParts.add(MultipartBody.Part.createFormData("description", "Survey by Mobile"))
                                listParts.add(MultipartBody.Part.createFormData("is_file", listFile))
                                listParts.add(MultipartBody.Part.createFormData("list_param", listParam))
                                // The duration is taken at the moment of submission, not when the
                                // dialog opened.
                                timerQuestion = getDataChronMeter(requireView().findViewById<Chronometer>(R.id.timer_question).base)
                                listParts.add(MultipartBody.Part.createFormData("duration", timerQuestion))

                                // The outcome arrives in onSubmitSurveyLoading,
                                // onSubmitSurveySuccess or onSubmitSurveyFailure.
                                presenterSurvey.submitSurvey(listParts)
                            }
                        } else
                            Common.showMessageDialog(context!!, this.resources.getString(R.string.label_warning), this.resources.getString(R.string.label_tidak_valid))
                    }
                    // Saves the draft prepared above with the current duration, then closes the
                    // activity.
                    builder.setNeutralButton(this.resources.getString(R.string.label_simpan_draft)) { di, i ->
                        timerQuestion = getDataChronMeter(requireView().findViewById<Chronometer>(R.id.timer_question).base)
                        dataInput.duration = timerQuestion
                        RealmDBUtil.saveSurvey(dataInput)
                        di.dismiss()
                        activity!!.finish()
                    }
                    // Cancel only closes the dialog, and the timer keeps running.
                    builder.setNegativeButton(this.resources.getString(R.string.label_batal)) { di, i ->
                        di.dismiss()
                    }
                    builder.show()
                }
                else -> {
                    saveDraftToDB(false)
                }
            }
        } else {
            Common.showToast(R.string.label_error)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    fun onSurveyQuestionBack(event: SurveyQuestionsBack) {
        // A back event opens the draft dialog, with the back-button message when
        // event.isBackButton is set.
        saveDraftToDB(event.isBackButton)
    }

    /**
     * Copies the current state into dataInput without saving it. A nonzero idSave is kept as the
     * record key; otherwise a new key is taken from the current time in millis, so each such call
     * produces a different key.
     */
    private fun prepareDbDraft(){
        val gson = GsonBuilder().setPrettyPrinting().create()
        val formData = formView?.getKecakData()
        if(idSave != null){
            if(idSave != 0L)
                dataInput.idSave = idSave
            else
                dataInput.idSave = System.currentTimeMillis()
        }else{
            dataInput.idSave = System.currentTimeMillis()
        }
        dataInput.idSurvey = idSurvey
        dataInput.idUser = idUserLogin
        dataInput.strSurvey = dataSurvey
        dataInput.strJson = dataJson
        // The answer map is stored as pretty-printed JSON; with no form view, Gson writes the text
        // "null".
        val json = gson.toJson(formData)
        dataInput.dataUser = json
        dataInput.longitude = longitude
        dataInput.latitude = latitude
        dataInput.updateDate = updateDate
        // requireView throws if the view has already been destroyed.
        timerQuestion = getDataChronMeter(requireView().findViewById<Chronometer>(R.id.timer_question).base)
        dataInput.duration = timerQuestion
    }

    /**
     * The flag picks both the message and what cancel does: after a back press, cancel finishes
     * without saving, and otherwise it only closes the dialog.
     */
    private fun saveDraftToDB(isButtonBack: Boolean){
        prepareDbDraft()
        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog_Alert)

        builder.setTitle(this.resources.getString(R.string.label_alert))

        if (isButtonBack)
            builder.setMessage(this.resources.getString(R.string.label_keterangan_back))
        else
            builder.setMessage(this.resources.getString(R.string.label_keterangan_draft))

        // Refreshes the duration so the saved time includes the seconds spent in this dialog.
        builder.setPositiveButton(this.resources.getString(R.string.label_simpan_draft)) { di, i ->
            timerQuestion = getDataChronMeter(requireView().findViewById<Chronometer>(R.id.timer_question).base)
            dataInput.duration = timerQuestion
            RealmDBUtil.saveSurvey(dataInput)
            di.dismiss()
            activity!!.finish()
        }
        builder.setNegativeButton(this.resources.getString(R.string.label_batal)) { di, i ->
            if (isButtonBack)
                activity!!.finish()
            else
                di.dismiss()
        }
        builder.show()
    }


    /**
     * One record instance, reused by every draft save in this fragment.
     */
    private val dataInput: SurveyRealm = SurveyRealm()
    /**
     * Refills the form from the first stored record for idSave, so a record must exist. Primitive
     * JSON values become their string, while arrays, objects and nulls make asString throw and
     * fall back to JSON text. For example, {"q1":"abc","q2":["a","b"]} gives q1 → "abc" and q2 →
     * ["a","b"] as text.
     */
    private fun setDataInput() {
        val dataSurveyRealm: List<SurveyRealm>? = RealmDBUtil.getQuestions(idSave!!)
        val gson = Gson()
        val jsonObject = gson.fromJson(dataSurveyRealm!![0].dataUser, JsonObject::class.java)

        val answers = HashMap<String, Any>()
        for ((key, value) in jsonObject.entrySet()) {
            try {
                answers[key] = value.asString
            } catch (ex : Exception) {
                answers[key] = value.toString()
            }
        }

        formView?.autoFillKecakViewData(answers)
    }

    override fun onSurveyQuestionsLoading() {
        // The dialog stays up until the form is built or loading fails.
        showProgressDialog(this@SurveyQuestionsFragment.context!!)
    }

    /**
     * Keeps the whole response as JSON for drafts; a null question list throws on the !!.
     */
    override fun onSurveyQuestionsSuccess(dataList: SurveyQuestionListResponse) {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJson(dataList)
        dataJson = json

        val list: List<SurveyQuestionResponse> = dataList.listSurveyQuestion!!
        convertKecak(list)
    }

    override fun onSurveyQuestionsFailure(error: AppError) {
        dismissProgressDialog()
        Common.showToast(R.string.label_get_data_fail)
    }

    /**
     * Builds a root element of the RetaFormProperty class with seqNo −1, plus one child per
     * question whose class name is the question's type. The result is serialized to JSON and
     * passed on to interpretView.
     */
    private fun convertKecak(dataList: List<SurveyQuestionResponse>){
        val formElement = FormElement()
        formElement.className = RetaFormProperty.CLASS_NAME
        val retaFormProperty = RetaFormProperty()
        retaFormProperty.seqNo = -1
        formElement.properties = retaFormProperty

        val list = ArrayList<FormElement>()

        // True only when no question has a condition; return@forEach skips to the next item but
        // does not stop the loop, and the result is the same.
        var conditionEmpty = true
        dataList.forEach { retaText ->
            if(!retaText.strCondition.isNullOrEmpty()) {
                conditionEmpty = false
                return@forEach
            }
        }

        try {
            for (item in dataList) {
                val retaProperty = RetaProperty()
                retaProperty.idQuestion = item.idQuestion
                retaProperty.idSurvey = item.idSurvey
                retaProperty.question = item.strQuestion
                retaProperty.type = item.strType
                retaProperty.entity = item.strEntity
                retaProperty.seqNo = item.seqNo
                retaProperty.condition = item.strCondition
                retaProperty.typeDesc = item.strTypeDesc
                retaProperty.urlImage = item.urlImage
                retaProperty.minimalValue = item.minimalValue
                retaProperty.maximalValue = item.maximalValue
                retaProperty.visibleDescription = item.visibleDescription

                // When any question has a condition, each question without one gets its own seqNo
                // + 1 as text; for example, seqNo 4 gives "5". A null seqNo throws here and is
                // caught below.
                if(!conditionEmpty && item.strCondition.isNullOrEmpty())
                    retaProperty.additionalCondition = (retaProperty.seqNo!! + 1).toString()

                val element = FormElement()
                element.className = item.strType
                element.properties = retaProperty

                list.add(element)
            }
            formElement.elements = list
            val jsonEntity = Gson().toJson(formElement)
            interpretView(jsonEntity)
        } catch (ae: Exception) {
            dismissProgressDialog()
            Common.showToast(ae.toString())
        }
    }

    /**
     * Registers a property parser and a matching view for each question type, each view built with
     * the activity, a fresh property and true. An element whose class name matches none of them
     * cannot be turned into a view by these registrations.
     */
    private fun interpretView(json: String) {
        val interpreter = KecakFormViewInterpreter.Builder(activity!!, KecakFormInterpreter.Builder()
            .addProperty(RetaFormProperty())
            .addProperty(FTProperty())
            .addProperty(NMRProperty())
            .addProperty(PHONEProperty())
            .addProperty(YNBIProperty())
            .addProperty(YNProperty())
            .addProperty(NMRBIProperty())
            .addProperty(IMGProperty())
            .addProperty(AUDProperty())
            .addProperty(MCProperty())
            .addProperty(MSProperty())
            .addProperty(SCAProperty())
            .addProperty(SCABIProperty())
            .addProperty(RNGProperty())
            .addProperty(RNGBIProperty())
            .addProperty(PERProperty())
            .addProperty(PERBIProperty())
            .addProperty(VIDProperty())
            .addProperty(DLProperty())
            .addProperty(NMRBQProperty())
            .addProperty(RANKProperty())
            .addProperty(SUBMITProperty())
            .build())
            .addViewProperty(
                RetaFormView(
                    activity!!,
                    RetaFormProperty(),
                    true
                )
            )
            .addViewProperty(
                FTFormView(
                    activity!!,
                    FTProperty(),
                    true
                )
            )
            .addViewProperty(
                NMRFormView(
                    activity!!,
                    NMRProperty(),
                    true
                )
            )
            .addViewProperty(
                PHONEFormView(
                    activity!!,
                    PHONEProperty(),
                    true
                )
            )
            .addViewProperty(
                YNBIFormView(
                    activity!!,
                    YNBIProperty(),
                    true
                )
            )
            .addViewProperty(
                YNFormView(
                    activity!!,
                    YNProperty(),
                    true
                )
            )
            .addViewProperty(
                NMRBIFormView(
                    activity!!,
                    NMRBIProperty(),
                    true
                )
            )
            .addViewProperty(
                IMGFormView(
                    activity!!,
                    IMGProperty(),
                    true
                )
            )
            .addViewProperty(
                AUDFormView(
                    activity!!,
                    AUDProperty(),
                    true
                )
            )
            .addViewProperty(
                MCFormView(
                    activity!!,
                    MCProperty(),
                    true
                )
            )
            .addViewProperty(
                MSFormView(
                    activity!!,
                    MSProperty(),
                    true
                )
            )
            .addViewProperty(
                SCAFormView(
                    activity!!,
                    SCAProperty(),
                    true
                )
            )
            .addViewProperty(
                SCABIFormView(
                    activity!!,
                    SCABIProperty(),
                    true
                )
            )
            .addViewProperty(
                RNGFormView(
                    activity!!,
                    RNGProperty(),
                    true
                )
            )
            .addViewProperty(
                RNGBIFormView(
                    activity!!,
                    RNGBIProperty(),
                    true
                )
            )
            .addViewProperty(
                PERFormView(
                    activity!!,
                    PERProperty(),
                    true
                )
            )
            .addViewProperty(
                PERBIFormView(
                    activity!!,
                    PERBIProperty(),
                    true
                )
            )
            .addViewProperty(
                VIDFormView(
                    activity!!,
                    VIDProperty(),
                    true
                )
            )
            .addViewProperty(
                DLFormView(
                    activity!!,
                    DLProperty(),
                    true
                )
            )
            .addViewProperty(
                NMRBQFormView(
                    activity!!,
                    NMRBQProperty(),
                    true
                )
            )
            .addViewProperty(
                RANKFormView(
                    activity!!,
                    RANKProperty(),
                    true
                )
            )
            .addViewProperty(
                SUBMITFormView(
                    activity!!,
                    SUBMITProperty(),
                    true
                )
            )
            .build()

        interpreter.interpret(json, object : KecakFormViewInterpreter.OnFormViewInterpretationListener {
            override fun onFormViewInterpretationSuccess(view: KecakView<*>?) {
                // From this point, events can read and validate the form.
                formView = view
                if(formView is RetaFormView){
                    (formView as RetaFormView).initConditions()
                }

                // The form must be attached before setDataInput, because the autofill goes through
                // formView.
                requireView().findViewById<LinearLayout>(R.id.lin_add_view).addView(formView as View)
                // Only a nonzero draft key triggers the refill, which matches how prepareDbDraft
                // treats 0.
                if((idSave ?: 0L) != 0L)
                    setDataInput()
                dismissProgressDialog()

                // The timer starts only once the form is on screen, so loading time is not
                // counted.
                initialChronMeter()

                //EventBus SET IMAGE URL
                EventBus.getDefault().post(SetImageUrlRequest())
            }

            override fun onFormViewInterpretationFailed(error: Exception) {
                dismissProgressDialog()
                Common.showToast("View interpretation failed!")
            }
        })
    }

    /**
     * Ignored when the map is empty, which means no submit has seeded it. Each key keeps its
     * highest percentage so the mean never drops, and an unknown key is added as it arrives.
     */
    override fun onProgressUpdate(key: String, percentage: Int) {
        if (uploadProgress.isEmpty())
            return

        if (uploadProgress[key] == null) {
            uploadProgress[key] = percentage
        } else {
            val percentageBefore = uploadProgress[key]

            if(percentageBefore!! < percentage){
                uploadProgress[key] = percentage
            }
        }

        Common.log("PROGRESS", "$key $percentage")

        // Overall progress is the integer mean over every file in the map, e.g. two files at 40
        // and 71 give 55. Files that have not reported yet still count as 0. The early return
        // above keeps uploadProgress.size from being zero here.
        var all = 0
        for (p in uploadProgress) {
            all += p.value
        }
        all /= uploadProgress.size

        Common.log("PROGRESS", "ALL $all")

        // The dialog update is posted to the UI thread, and forceVisible reopens the dialog if it
        // was closed.
        activity?.runOnUiThread {
            setProgressDialogProgress(all, true)
        }
    }

    override fun onSubmitSurveyLoading() {
        showProgressDialog(this@SurveyQuestionsFragment.context!!)
        // ButtonStatus(false) asks listeners to disable the submit button while the request runs.
        EventBus.getDefault().post(ButtonStatus(false))
    }

    /**
     * Re-enables the button, deletes the draft stored under idSave, and closes the activity when
     * the success dialog is dismissed.
     */
    override fun onSubmitSurveySuccess(data: AppResponse) {
        EventBus.getDefault().post(ButtonStatus(true))
        if(idSave != null){
            RealmDBUtil.deleteSubmittedDraft(idSave!!)
        }
        dismissProgressDialog()
        Common.showMessageNewDialog(context!!, this.resources.getString(R.string.success), data.msgClient, DialogInterface.OnDismissListener { activity!!.finish() })
    }

    /**
     * Re-enables the button and stays on the form, so the user can try again or save a draft.
     */
    override fun onSubmitSurveyFailure(error: AppError) {
        EventBus.getDefault().post(ButtonStatus(true))
        dismissProgressDialog()
        Common.showMessageNewDialog(context!!, this.resources.getString(R.string.failure), error.message)
    }

    // region SHOW DIALOG
    fun showProgressDialog(context: Context, stringRes: Int = -1, onBackPress: (() -> Unit)? = null) {
        dismissProgressDialog()
        progressDialog = ProgressDialog(context)
        progressDialog!!.setText(stringRes)
        progressDialog!!.onProgressBackPressed = onBackPress
        if (context is Activity && !context.isFinishing) progressDialog!!.show()
    }

    /**
     * The reference is cleared only when the dialog was showing.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Without forceVisible, only a dialog that is showing is updated; with it, a dialog is created
     * first if needed. The label is the number plus "%", so 55 gives "55%".
     */
    fun setProgressDialogProgress(progress: Int, forceVisible: Boolean = false) {
        if (!forceVisible) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.setProgress(progress)
                progressDialog!!.setText("$progress%")
            }
        } else {
            if (progressDialog == null || !progressDialog!!.isShowing) {
                showProgressDialog(context!!)
            }
            progressDialog!!.setProgress(progress)
            progressDialog!!.setText("$progress%")
        }
    }
    // endregion SHOW DIALOG
}
