/*
 * Sends a forgot-password request for the entered username. A click on the send button reads the
 * field, checks that it is not empty, and passes the text to the presenter. The presenter reports
 * back through the loading, success and failure callbacks, which show and then dismiss a progress
 * dialog. On success the screen closes once its message dialog is dismissed; on failure the screen
 * stays open for another try.
 */
package com.talrelor.consulting.v2.activity.auth

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.Button
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivity
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.presenter.ForgotPasswordPresenter
import com.talrelor.consulting.v2.presenter.presenterInterface.ForgotPasswordInterface
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.ValidationHelper

class ForgotPasswordActivity : CoreActivity(), ForgotPasswordInterface, View.OnClickListener {
    /**
     * Created in onCreate before the click listener is attached, so the !! in onClick always finds
     * it set.
     */
    private var presenter: ForgotPasswordPresenter? = null
    var textEmail: String? = null

    override val viewRes: Int = R.layout.forgot_password_activity

    companion object {
        fun launchIntent(context: Context) {
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ForgotPasswordPresenter(this)
        // Registered as a lifecycle observer so the presenter receives this activity's lifecycle
        // events.
        lifecycle.addObserver(presenter!!)
        findViewById<Button>(R.id.btn_send_email).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when {
            v == findViewById<Button>(R.id.btn_send_email) -> {
                // Overwritten on each click with the field's current text.
                textEmail = findViewById<TextInputEditText>(R.id.txt_username_forgot_password).text.toString()
                if (isDataValid()) {
                    presenter!!.forgotPassword(textEmail.toString())
                }
            }
        }
    }

    /**
     * @return A boolean value to indicate validation of data
     */
    private fun isDataValid(): Boolean {
        // Only emptiness is checked. An empty field gets focus, its layout shows the username
        // error, and no request is sent.
        return when {
            ValidationHelper.isEmpty(findViewById<TextInputEditText>(R.id.txt_username_forgot_password)) -> {
                findViewById<TextInputEditText>(R.id.txt_username_forgot_password).requestFocus()
                findViewById<TextInputLayout>(R.id.txt_username_layout).error = resources.getString(R.string.error_input_username)
                false
            }

            else -> true
        }
    }

    override fun onForgotPasswordLoading() = Common.showProgressDialog(this)


    override fun onForgotPasswordSuccess(data: AppResponse) {
        Common.dismissProgressDialog()
        // Dismissing this dialog, by any means, finishes the activity.
        Common.showMessageNewDialog(this, resources.getString(R.string.success), data.msgClient, DialogInterface.OnDismissListener {
            finish()
        })
    }

    override fun onForgotPasswordFailure(error: AppError) {
        Common.dismissProgressDialog()
        Common.showMessageNewDialog(this, resources.getString(R.string.failure), error.message)
    }
}
