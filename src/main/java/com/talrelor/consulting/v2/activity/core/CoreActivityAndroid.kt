/*
 * Base for signed-in screens. On each resume it sends the user to sign-in if no account is logged
 * in, and it starts network polling, which stops on pause and turns two optional indicator views
 * red or green. Sign-out shows the progress dialog and calls the server through a caller that is
 * created once and then reused. On the accepted response code it removes the local account, wipes
 * Hawk storage and leaves the user's push topic before restarting at sign-in. All the progress
 * helpers share one dialog field.
 */
package com.talrelor.consulting.v2.activity.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.StringRes
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.hawk.Hawk
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import com.talrelor.consulting.v2.model.local.auth.SavedAccount
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.view.ProgressDialog
import valrerix.present.realtimenetworkchecker.NetworkChecker
import valrerix.present.simpleaccountmanager.AccountHelper

abstract class CoreActivityAndroid : CoreActivity(), NetworkChecker.OnNetworkStateChangeListener {

  /**
   * Loaded once in onCreate; sign-out reads its idUserlogin to build the push topic name.
   */
  var savedAccount: SavedAccount? = null
    private set
  private lateinit var accountHelper: AccountHelper
  var state: Int = 0
    private set
  private lateinit var networkChecker: NetworkChecker

  @SuppressLint("StaticFieldLeak")
  var coreProgressDialog: ProgressDialog? = null

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewRes?.let(this::setContentView)

    accountHelper = AccountHelper(this)
    savedAccount = SavedAccountHelper.getSavedAccount()

    networkChecker = NetworkChecker(this)
    networkChecker.setOnNetworkStateChangeListener(this)
  }

  @CallSuper
  override fun onResume() {
    super.onResume()
    checkAutorized()
    // Polling runs only between onResume and onPause.
    networkChecker.startNetworkCheck(30)
  }

  override fun onPause() {
    super.onPause()
    networkChecker.stopNetworkCheck()
  }

  private fun checkAutorized(): Boolean {
    // finishAffinity closes this activity and the ones below it with the same affinity, so Back
    // after signing in cannot return to a protected screen.
    return if (accountHelper.isLoggedIn) {
      true
    } else {
      SigninActivity.launchIntent(this)
      finishAffinity()
      false
    }
  }

  @SuppressLint("SwitchIntDef")
  override fun onNetworkStateChanged(connectionState: Int) {
    state = connectionState
    when (connectionState) {
      // States 0 and 3 show the offline (red) indicator
      NetworkChecker.NOT_CONNECTED, NetworkChecker.CONNECTED_NO_INTERNET -> {
        // findViewById returns null on layouts without these indicators, so the safe calls leave
        // such screens unchanged.
        findViewById<TextView>(R.id.indicator_action_bar)
            ?.setBackgroundResource(R.drawable.red_circle_indicator)
        findViewById<TextView>(R.id.indicator_dashboard)
            ?.setBackgroundResource(R.drawable.red_circle_indicator)
      }

      else -> {
        findViewById<TextView>(R.id.indicator_action_bar)
            ?.setBackgroundResource(R.drawable.green_circle_indicator)
        findViewById<TextView>(R.id.indicator_dashboard)
            ?.setBackgroundResource(R.drawable.green_circle_indicator)
      }
    }
  }

  fun signOut() {
    showProgressDialog(context = this)
    // CoreActivity.onDestroy cancels this caller, so a reply cannot arrive after the activity is
    // gone.
    if (signOutAPICaller == null) {
      signOutAPICaller =
          APICaller<AppResponse>().withListener(
              onApiSuccess = { _, response -> onSignOutSuccess(response) },
              onApiFailure = { error -> onSignOutFailure(error) }
          )
    }

    signOutAPICaller?.signOut()
  }

  private fun onSignOutSuccess(response: AppResponse) {
    // Only msgCode 1000009 counts as a completed sign-out; any other code keeps the account and
    // shows msgClient.
    if(response.msgCode == 1000009) {
      SavedAccountHelper.removeAccount(object : AccountHelper.AccountRemovalCallback {
        override fun onAccountRemoved() {
          dismissProgressDialog()
          // Storage and the topic are cleared only inside the removal callback, and savedAccount
          // must still hold the account loaded in onCreate.
          Hawk.deleteAll()
          FirebaseMessaging.getInstance().unsubscribeFromTopic( "${savedAccount!!.idUserlogin}" )
          SigninActivity.launchIntentLogout(this@CoreActivityAndroid)
          finish()
        }
      })
    }else{
      dismissProgressDialog()
      Common.showMessageDialog(this@CoreActivityAndroid, "error", response.msgClient)
    }
  }

  private fun onSignOutFailure(error: AppError) {
    dismissProgressDialog()
    Common.showMessageDialog(this@CoreActivityAndroid, "error", error.message)
  }

  fun showProgressDialog(
    context: Context, @StringRes stringRes: Int = -1, onBackPress: (() -> Unit)? = null
  ) {
    // Replacing the field without dismissing first would leave the old dialog on screen with
    // nothing left to close it.
    dismissProgressDialog()
    coreProgressDialog = ProgressDialog(context)
    coreProgressDialog!!.setText(stringRes)
    coreProgressDialog!!.onProgressBackPressed = onBackPress

    // A dialog built for a non-Activity context or a finishing activity is stored but not shown,
    // and dismissProgressDialog leaves it in the field.
    if (context is Activity) {
      if (!context.isFinishing) coreProgressDialog!!.show()
    }
  }

  fun dismissProgressDialog() {
    if ((coreProgressDialog != null) && coreProgressDialog!!.isShowing) {
      coreProgressDialog!!.dismiss()
      coreProgressDialog = null
    }
  }

  fun setProgressDialogProgress(progress: Int, forceVisible: Boolean = false) {
    // Without forceVisible the update is dropped unless a dialog is showing; for example, progress
    // 40 sets the bar to 40 and the text to "40%".
    if (!forceVisible) {
      if ((coreProgressDialog != null) && coreProgressDialog!!.isShowing) {
        coreProgressDialog!!.setProgress(progress)
        coreProgressDialog!!.setText("$progress%")
      }
    } else {
      // Forcing builds a new dialog when none is showing, so the two updates below always have a
      // non-null dialog.
      when {
        coreProgressDialog != null && !coreProgressDialog!!.isShowing -> showProgressDialog(
            context = this
        )
        coreProgressDialog == null -> showProgressDialog(context = this)
      }
      coreProgressDialog!!.setProgress(progress)
      coreProgressDialog!!.setText("$progress%")
    }
  }

  fun setProgressDialogIndeterminate(isIndeterminate: Boolean) {
    // As with the text setter below, the call is ignored when no dialog is showing.
    if ((coreProgressDialog != null) && coreProgressDialog!!.isShowing) {
      coreProgressDialog!!.setIndeterminate(isIndeterminate)
    }
  }

  fun setProgressDialogText(message: String) {
    if ((coreProgressDialog != null) && coreProgressDialog!!.isShowing) {
      coreProgressDialog!!.setText(message)
    }
  }
}
