/*
 * Drives the sign-in screen: it reads a user name, a password and, when the hidden field is open,
 * a custom server address, then passes the credentials to SignInPresenter. The presenter reports
 * back through the SigninInterface callbacks. These open and close this fragment's progressDialog,
 * then either launch DashboardActivity or show a failure message. onActivityCreated sets up the
 * preferences, the presenter and the click listeners, so onClick relies on it having run. The
 * OfflineHelper callbacks show alert dialogs when a data load succeeds or fails, and the failure
 * dialog can retry through offlineHelper.
 */
package com.talrelor.consulting.v2.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.URLUtil

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.auth.ForgotPasswordActivity
import com.talrelor.consulting.v2.api.APIService
import com.talrelor.consulting.v2.fragment.core.CoreFragment
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import com.talrelor.consulting.v2.presenter.SignInPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.SigninInterface
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.Config
import com.talrelor.consulting.v2.util.OfflineHelper
import com.talrelor.consulting.v2.util.ValidationHelper
import com.talrelor.consulting.v2.view.ProgressDialog
import kotlinx.android.synthetic.main.signin_fragment.*

class SigninFragment : CoreFragment(),View.OnClickListener, SigninInterface,OfflineHelper.OnOfflineProgressListener {
    override val viewRes: Int
        get() = R.layout.signin_fragment
    // Name of the private preferences file that receives BASE_URL and the FIRST_LOGIN flag.
    val SP_NAME = "RETA_DATA"
    protected lateinit var sharedPreferences: SharedPreferences
    protected lateinit var editorSP: SharedPreferences.Editor
    protected lateinit var firstLogin: SharedPreferences.Editor
    private var presenter: SignInPresenter? = null
    // Tracks whether the server-address field is open, and is kept in step with its visibility and
    // the arrow icon.
    private var isShow: Boolean = false
    var progressDialog: ProgressDialog? = null
    private lateinit var textEmail: String
    var textPassword: String? = null
    private lateinit var txtBaseUrl: String
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before the listeners are set, so editorSP exists before any click writes BASE_URL.
        initSharedPreference()
        presenter = SignInPresenter(this)
        // Registers the presenter to receive this fragment's lifecycle events.
        lifecycle.addObserver(presenter!!)
        savedAccount = SavedAccountHelper.getSavedAccount()
        btn_submit_login.setOnClickListener(this)
        img_change_baseurl.setOnClickListener(this)
        txt_forgot_password.setOnClickListener(this)
    }
    @SuppressLint("CommitPrefEdits")
    private fun initSharedPreference(){
        // Needs an attached fragment, since context!! throws when context is null.
        sharedPreferences = context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        this.editorSP = this.sharedPreferences.edit()

        // Writes FIRST_LOGIN as true every time this runs, through an editor separate from
        // editorSP.
        this.firstLogin = this.sharedPreferences.edit().putBoolean(Config.key.FIRST_LOGIN, true)
        this.firstLogin.apply()
    }
    override fun onClick(v: View?) {
        when (v) {
            btn_submit_login -> {
                textEmail = txt_username.text.toString()
                textPassword = txt_password.text.toString()
                // Only a shown URL field counts; a hidden one gives an empty string, which later
                // skips the URL check. A typed URL gets the final "/" that Retrofit needs.
                txtBaseUrl = when {
                    txt_baseurl_layout.visibility.equals(View.VISIBLE) -> txt_baseurl.text.toString().trim()
                            .let { if (it.isEmpty() || it.endsWith("/")) it else "$it/" }
                    else -> ""
                }
                // An empty or valid URL is stored and APIService reset for it; a rejected one is not.
                if (txtBaseUrl == "" || URLUtil.isValidUrl(txtBaseUrl)) {
                    editorSP.putString("BASE_URL", txtBaseUrl)
                    editorSP.apply()
                    APIService.reset()
                }
                // Only an empty or valid URL reaches the presenter. For example, a typed "abc"
                // becomes "abc/" and fails isValidUrl, so the invalid-URL toast shows and the
                // field is cleared without signing in.
                if(txtBaseUrl != "") {
                        if (URLUtil.isValidUrl(txtBaseUrl)) {
                            if (isDataValid()) {
                                presenter!!.signIn(textEmail, textPassword.toString())
                            }
                        }else{
                            Common.showToast(resources.getString(R.string.label_invalid_url))
                            txt_baseurl.setText("")
                        }
                }else{
                    if (isDataValid()) {
                        presenter!!.signIn(textEmail, textPassword.toString())
                    }
                }

            }
            txt_forgot_password -> {
                ForgotPasswordActivity.launchIntent(activity!!)
            }
            img_change_baseurl-> {
                if (!isShow){
                    isShow = true
                    txt_baseurl_layout.visibility = View.VISIBLE
                    img_change_baseurl.setImageResource(R.drawable.ic_arrow_up)
                }else{
                    isShow = false
                    txt_baseurl_layout.visibility = View.GONE
                    img_change_baseurl.setImageResource(R.drawable.ic_arrow_dropdown)
                }
            }
        }
    }

    // Checks both fields instead of stopping at the first, so every empty field shows its error
    // and focus goes to the first empty one. With both empty, focus lands on the user name, both
    // layouts get errors and false is returned.
    private fun isDataValid() : Boolean {
        var valid = true
        if (ValidationHelper.isEmpty(txt_username)) {
            txt_username.requestFocus()
            txt_username_layout.error = resources.getString(R.string.error_input_username)
            valid = false
        }
        if (ValidationHelper.isEmpty(txt_password)) {
            if (valid) {
                txt_password.requestFocus()
            }
            txt_password_layout.error = resources.getString(R.string.error_input_password)
            valid = false
        }
        return valid
    }

    override fun onSigninLoading() {
        // Uses the default stringRes and no back-press handler.
        showProgressDialog(context!!)
    }

    override fun onSigninSuccess(data: SignInResponse) {
        dismissProgressDialog()
        DashboardActivity.launchIntent(context!!)
        // Finishing the host activity after the launch means Back does not return to sign-in.
        activity!!.finish()
    }

    override fun onSigninFailure(error: AppError) {
        dismissProgressDialog()
        Common.showMessageNewDialog(context!!, resources.getString(R.string.failure), error.message)
    }
    private val offlineHelper = OfflineHelper()
    // Start and progress events take no action on this screen.
    override fun onSaveDataStarted() {
    }

    override fun onSaveDataProgressUpdate(progress: Int) {
    }

    override fun onSaveDataSuccess(data: SurveyQuestionListResponse?) {
        // Closes the dialog held by Common, not this fragment's progressDialog.
        Common.dismissProgressDialog()
        val message = AlertDialog.Builder(context!!, R.style.AppTheme_Dialog_Alert)
        message.setTitle(resources.getString(R.string.label_attention))
        message.setMessage(resources.getString(R.string.label_load_success))
        // Because the dialog is not cancelable, only the OK button closes it, and that button
        // opens the dashboard and finishes the activity.
        message.setCancelable(false)
        message.setPositiveButton(resources.getString(R.string.label_ok)) { dialog, _ ->
            dialog.dismiss()
            DashboardActivity.launchIntent(context!!)
            activity!!.finish()
        }
        message.show()

    }

    override fun onSaveDataFailure(error: AppError) {
        Common.dismissProgressDialog()
        val message = AlertDialog.Builder(context!!, R.style.AppTheme_Dialog_Alert)
        message.setTitle(resources.getString(R.string.label_error_title))
        message.setMessage(resources.getString(R.string.label_load_failed))
        message.setCancelable(false)
        message.setPositiveButton(resources.getString(R.string.action_retry)) { dialog, _ ->
            offlineHelper.retryGetOfflineData()
            dialog.dismiss()
        }.setNeutralButton(resources.getString(R.string.label_cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        message.show()

    }

    fun showProgressDialog(context: Context,
                           stringRes: Int = -1,
                           onBackPress: (() -> Unit)? = null) {
        // Dismissing any earlier dialog first means progressDialog tracks at most one dialog.
        dismissProgressDialog()
        progressDialog = ProgressDialog(context)
        progressDialog?.setText(stringRes)
        progressDialog?.onProgressBackPressed = onBackPress
        // Only an Activity context that is not finishing shows the dialog; with any other context
        // the dialog is created but stays hidden.
        if (context is Activity) {
            if (!context.isFinishing) progressDialog?.show()
        }
    }

    fun dismissProgressDialog() {
        if (progressDialog != null) {
            // progressDialog is cleared only after a showing dialog is dismissed, so one that was
            // never shown stays referenced.
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }
}
