/*
 * Holds the splash screen for about four seconds, then asks for runtime permissions and routes to
 * the dashboard when logged in or to sign-in otherwise. onCreate builds the handler and a runnable
 * that schedules initPermissions, then posts the runnable. onPause clears every pending post, and
 * onResume posts it again, which restarts the full wait. A denied permission opens a dialog that
 * retries, sends the user to the app settings, or closes the screen.
 */
package com.talrelor.consulting.v2.activity.auth

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.core.CoreActivity
import valrerix.present.permissionhelper.util.PermissionHelper
import valrerix.present.simpleaccountmanager.AccountHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RetaSplashScreenActivity : CoreActivity() {
    private var mSplashScreenHandler: Handler? = null
    private var mSplashScreenRunnable: Runnable? = null
    /**
     * True while a post of the splash runnable is pending; it stops loadSplashScreen from posting
     * twice.
     */
    private var isSplashScreenLoading: Boolean = false
    /**
     * Set by waitTime, so onResume reposts only after the handler and runnable exist.
     */
    private var isApplicationReady: Boolean = false

    private lateinit var permissionHelper: PermissionHelper

    override val viewRes = R.layout.splash_screen_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deleteInvalidDraft()
        // Must run before loadSplashScreen, which dereferences the handler with !! and posts the
        // runnable.
        waitTime()
        loadSplashScreen()
        // Set after posting, so the onResume that follows onCreate skips loadSplashScreen and the
        // runnable is not queued a second time.
        isSplashScreenLoading = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Cleared along with the handler queue so the next onResume can post again; the wait then
        // starts over from zero.
        isSplashScreenLoading = false
        mSplashScreenHandler?.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        if (isApplicationReady) {
            loadSplashScreen()
            isSplashScreenLoading = true
        }
    }

    private fun waitTime() {
        isApplicationReady = true
        if (mSplashScreenRunnable == null) {
            // The runnable waits another 2000 ms itself, so permissions are requested about 4000
            // ms after the first post (2000 + 2000). Both posts are on the handler onPause clears.
            mSplashScreenRunnable = Runnable {
                mSplashScreenHandler!!.postDelayed({
                    initPermissions()
                }, 2000L)
            }
        }
        if (mSplashScreenHandler == null) {
            mSplashScreenHandler = Handler()
        }
    }

    private fun loadSplashScreen() {
        if (!isSplashScreenLoading) mSplashScreenHandler!!.postDelayed(mSplashScreenRunnable, 2000L)
    }

    private fun deleteInvalidDraft() {
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = simpleDateFormat.format(Date())

        val sharedPreferences: SharedPreferences = getSharedPreferences("CURRENT_DATE", Context.MODE_PRIVATE)
        val sharedDate: String? = sharedPreferences.getString("sp_date", null)
        if (!sharedDate.isNullOrEmpty()) {
            if (sharedDate != currentDate) {
            }
        }
    }

    internal fun initPermissions() {
        // A new helper is built on every call, including retries from the dialog, so each request
        // carries fresh listeners.
        permissionHelper = PermissionHelper(this)

        permissionHelper.setPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        permissionHelper.setOnPermissionGrantedListener { _, permission ->
            if (AccountHelper(this).isLoggedIn()) {
                DashboardActivity.launchIntent(this)
            } else {
                SigninActivity.launchIntent(this)
            }
            // Finishing after launching the next screen removes the splash from the back stack, so
            // back from that screen does not return here.
            finish()
        }
        permissionHelper.setOnPermissionDeniedListener { _, permission, isCompletelyDenied ->
            showPermissionDialog(isCompletelyDenied)
        }
        permissionHelper.requestPermission()
    }


    private fun showPermissionDialog(isCompletelyDenied: Boolean) {
        val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
        builder.setTitle(resources.getString(R.string.label_warning))
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false)

        builder.setNegativeButton(resources.getString(R.string.label_close_app)) { dialog, _ ->
            dialog.dismiss()
            // Closing the app here only finishes this activity.
            finish()
        }

        when {
            // While permissions can still be asked for, the positive button runs initPermissions
            // again. Once they are completely denied, it opens the system settings page for this
            // package instead.
            !isCompletelyDenied -> {
                builder.setMessage(resources.getString(R.string.label_message_apps_requirement))
                builder.setPositiveButton(resources.getString(R.string.label_show_permission)) { dialog, _ ->
                    dialog.dismiss()
                    initPermissions()
                }
            }
            else -> {
                builder.setMessage(resources.getString(R.string.label_message_apps_requirement_completely_denied))
                builder.setPositiveButton(resources.getString(R.string.label_show_permission)) { dialog, _ ->
                    dialog.dismiss()
                    PermissionHelper.startSettingsActivity(this, packageName)
                }
            }
        }
        builder.show()

    }


}
