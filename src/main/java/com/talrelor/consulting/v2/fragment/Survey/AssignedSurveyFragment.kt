/*
 * Shows the surveys assigned to the logged-in user and opens one for answering. onViewCreated
 * reads the draft flag and user id, then registers AssignedSurveyPresenter as a lifecycle
 * observer. fetchData asks the presenter for data, and its loading, success and failure callbacks
 * drive the progress dialog and the DataListFragment resource state. A survey button opens
 * SurveyQuestionsActivity: drafts open at once, while other surveys first need GPS on and a
 * non-zero position. The latitude and longitude fields are shared between the getLocation
 * callbacks and the click handler.
 */
package com.talrelor.consulting.v2.fragment.Survey

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.survey.SurveyQuestionsActivity
import com.talrelor.consulting.v2.adapter.recycler.AssignedSurveyAdapter
import com.talrelor.consulting.v2.adapter.recycler.core.DataListRecyclerViewAdapter
import com.talrelor.consulting.v2.fragment.core.DataListFragment
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.Resource
import com.talrelor.consulting.v2.model.local.auth.SavedAccount
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse
import com.talrelor.consulting.v2.presenter.AssignedSurveyPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.AssignedSurveyInterface
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.LocationTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AssignedSurveyFragment : DataListFragment(), AssignedSurveyInterface, AssignedSurveyAdapter.MyClickListener{

    private var saveAccount: SavedAccount? = null
    private var presenter: AssignedSurveyPresenter? = null

    /**
     * Stays false through the first onResume after creation, so that call does not clear and
     * refetch the list. Every later resume clears the list, resets the selection and loads the
     * data again.
     */
    private var isResume: Boolean? = false

    private var mLocationTracker: LocationTracker? = null

    override val viewRes: Int = R.layout.assigned_survey_fragment

    private val adapter = AssignedSurveyAdapter()

    private var isDraft: Boolean = false
    private var idUser: Int? = null
    /**
     * 0.0 for both coordinates means no position yet; onButtonSurveyClick compares their string
     * forms with "0.0".
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0

    override fun initRecyclerView(): RecyclerView {
        return view!!.findViewById(R.id.rcv_assigned_survey)
    }

    override fun initRecyclerAdapter(): DataListRecyclerViewAdapter<Any, RecyclerView.ViewHolder> {
        adapter.myClickListener = this
        adapter.setEmptyText(resources.getString(R.string.info_no_data))
        // Unchecked cast, because the base class takes an adapter typed over Any.
        return adapter as DataListRecyclerViewAdapter<Any, RecyclerView.ViewHolder>
    }

    override fun initRecyclerLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be created with an arguments bundle or this line throws; a missing
        // "is_draft" key gives false.
        isDraft = arguments!!.getBoolean("is_draft", false)

        //get info user login
        saveAccount = SavedAccountHelper.getSavedAccount()
        // Throws if there is no saved account; a null idUserlogin makes fetchData do nothing.
        idUser = saveAccount!!.idUserlogin

        presenter = AssignedSurveyPresenter(this)
        lifecycle.addObserver(presenter!!)

        loadDate()
    }

    override fun onResume() {
        super.onResume()

        if (isResume!!) {
            // Clearing the rows and setting index to -1 before the refetch keeps stale rows and
            // the old selection from showing while loading.
            adapter.dataList.clear()
            adapter.index = -1
            adapter.notifyDataSetChanged()
            fetchData()

            loadDate()
        } else {
            isResume = true
        }
    }

    /**
     * Writes the surveyor name, if there is one, and the current date and time into the header
     * views. It runs on creation and again on each later resume.
     */
    private fun loadDate(){
        //set name surveyor
        if (Common.getDataUser(context!!) != null){
            if (Common.getDataUser(context!!)!!.username != null){
                view!!.findViewById<TextView>(R.id.asiigned_survetor_name).text = Common.getDataUser(context!!)!!.username
            }
        }
        //set today date
        val pattern: String = "EEEE, d MMMM yyyy HH:mm"
        // The pattern gives the full weekday name, the day, the full month name, a four-digit year
        // and 24-hour time, in the device locale.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        val currentTime = Date()
        val dateStr = String.format(sdf.format(currentTime), currentTime)
        view!!.findViewById<TextView>(R.id.label_date_assigned).text = dateStr
    }

    override fun fetchData() {
        // With no user id, no request is made and the list keeps its current state.
        if (idUser != null) {
            presenter!!.assignedSurvey(isDraft, idUser!!)
        }
    }

    override fun onAssignedSurveyLoading() {
        Common.showProgressDialog(context!!)
        updateResource(Resource.loading())
    }

    override fun onAssignedSurveySuccess(dataList: List<AssignedSurveyResponse>) {
        Common.dismissProgressDialog()
        updateResource(Resource.success(dataList))
    }

    /**
     * A failure only dismisses the progress dialog and shows a message; the list resource is not
     * updated.
     */
    override fun onAssignedSurveyFailure(error: AppError) {
        Common.dismissProgressDialog()
        Common.showMessageNewDialog(context!!,resources.getString(R.string.failure), error.message)
    }

    override fun onExpandSurveyClick(data: AssignedSurveyResponse, position: Int) {
        // Toggles the flag in place on the shared row object, then redraws every row.
        data.isExpand = !data.isExpand
        adapter.notifyDataSetChanged()
    }

    override fun onButtonSurveyClick(data: AssignedSurveyResponse, position: Int) {
        val lm = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!isDraft){
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                // The coordinates tested below are the values stored by the tracker callbacks.
                getLocation()
                if (data.idSurvey != null){
                    // Both at zero counts as no fix. Retry shows a progress dialog, which a
                    // tracker callback dismisses, and asks for a location again. Both buttons
                    // reset the adapter selection, so the user must tap again.
                    if (longitude.toString() == "0.0" && latitude.toString() == "0.0"){
                        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog_Alert)
                        builder.setTitle(resources.getString(R.string.label_alert))
                        builder.setMessage(resources.getString(R.string.label_location_not_found))
                        builder.setCancelable(false)
                        builder.setPositiveButton(resources.getString(R.string.action_retry)) { di, _ ->
                            Common.showProgressDialog(context!!)
                            getLocation()
                            adapter.index = -1
                            adapter.notifyDataSetChanged()
                            di.dismiss() // dismiss dialog
                        }
                        builder.setNegativeButton(resources.getString(R.string.label_cancel)) { di, _ ->
                            adapter.index = -1
                            adapter.notifyDataSetChanged()
                            di.dismiss() // dismiss dialog
                        }
                        builder.show()
                    } else {
                        // Passes the survey as JSON and the coordinates as strings; strName and
                        // idSurvey must not be null here.
                        SurveyQuestionsActivity.launchIntent(context!!, Gson().toJson(data), data.idSurvey!!, data.androidIdSave, data.strName!!, longitude.toString(), latitude.toString(), data.updatedDate.toString(), isDraft)
                    }
                }
            }else{
                // With GPS off, only a message is shown, and dismissing it clears the selected
                // row.
                Common.showMessageDialog(context!!, resources.getString(R.string.label_alert), resources.getString(R.string.label_gps_off), object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface?) {
                        adapter.index = -1
                        adapter.notifyDataSetChanged()
                    }

                })
            }
        } else {
            // Drafts skip the GPS check, so the coordinates passed are whatever was last stored,
            // possibly 0.0.
            SurveyQuestionsActivity.launchIntent(context!!, Gson().toJson(data), data.idSurvey!!, data.androidIdSave, data.strName!!, longitude.toString(), latitude.toString(), data.updatedDate.toString(), isDraft)
        }
    }

    /**
     * Each call makes a new tracker and starts it twice, with 1 and then 0. Both listeners dismiss
     * the progress dialog and overwrite the same fields, so the last callback to arrive sets the
     * stored position.
     */
    private fun getLocation() {
        mLocationTracker = LocationTracker(context!!)
        mLocationTracker!!.start(1, object : LocationTracker.OnLocationObtainedListener {
            @SuppressLint("SetTextI18n")
            override fun onLocationObtained(location: LocationTracker.LatLngTime) {
                Common.dismissProgressDialog()
                longitude = location.longitude
                latitude = location.latitude
            }
        })
        mLocationTracker!!.start(0, object : LocationTracker.OnLocationObtainedListener {
            @SuppressLint("SetTextI18n")
            override fun onLocationObtained(location: LocationTracker.LatLngTime) {
                Common.dismissProgressDialog()
                longitude = location.longitude
                latitude = location.latitude
            }
        })
    }

}
