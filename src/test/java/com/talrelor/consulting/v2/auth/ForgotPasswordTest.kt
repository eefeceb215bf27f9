/*
 * Drives the password-reset screen, opened from the sign-in form's link, through three submissions
 * on one activity instance: an empty username, an unknown one and a known one. The empty case is
 * checked at once on the layout's error. The two server answers arrive asynchronously, so each
 * waits for an alert before reading its message and pressing its positive button.
 */
package com.talrelor.consulting.v2.auth

import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.activity.auth.ForgotPasswordActivity
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import com.talrelor.consulting.v2.auth.AuthDialogs.message
import com.talrelor.consulting.v2.auth.AuthDialogs.showingAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J4: the link on the sign-in form opens the reset screen, which posts reset-password and closes with the answer. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
  @Test
  fun resetPasswordFromTheSignInLink() {
    TestSupport.useServer()
    val signIn = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
    signIn.findViewById<View>(R.id.txt_forgot_password).performClick()
    // The link must start an activity; its intent is replayed into a fresh ForgotPasswordActivity
    // so that any extras it carries reach the screen.
    val intent = shadowOf(signIn).nextStartedActivity
    val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java, intent).setup().get()
    val username = screen.findViewById<EditText>(R.id.txt_username_forgot_password)
    val send = screen.findViewById<View>(R.id.btn_send_email)

    send.performClick()
    assertEquals(screen.getString(R.string.error_input_username), screen.findViewById<TextInputLayout>(R.id.txt_username_layout).error)

    username.setText("nobody")
    send.performClick()
    waitFor { showingAlert() != null }
    assertEquals("No account has this username.", showingAlert()!!.message())
    showingAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Acknowledging the not-found answer keeps the screen open for another try, unlike the success
    // answer below, which finishes it.
    assertFalse(screen.isFinishing)

    username.setText("surveyor.one")
    send.performClick()
    waitFor { showingAlert() != null }
    assertTrue(showingAlert()!!.message().startsWith("Instructions to reset the password were sent to"))
    showingAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { screen.isFinishing }
  }
}
