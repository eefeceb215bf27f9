/*
 * Tests the sign-in form against TestSupport's server by typing into the real form fields and
 * clicking the submit button. Every test starts from a fresh SigninActivity after useServer.
 * tearDown points the reta.api.url system property back at that server, because
 * typedServerUrlIsStoredAndUsed replaces it with a dead address. Server failures surface as an
 * alert that failureMessage waits for, dismisses and reads. Input errors show at once, either on
 * the layouts or as a toast.
 */
package com.talrelor.consulting.v2.auth

import android.content.Context
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import com.sun.net.httpserver.HttpServer
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.api.APIService
import com.talrelor.consulting.v2.activity.DashboardActivity
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import com.talrelor.consulting.v2.auth.AuthDialogs.message
import com.talrelor.consulting.v2.auth.AuthDialogs.showingAlert
import com.talrelor.consulting.v2.fragment.SigninFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket

/** J2 sign in and J3 change server URL, through SigninActivity's form, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
  private lateinit var screen: SigninActivity
  /**
   * Computed on each read from the test server's current port, ending in the slash that the stored
   * URL keeps.
   */
  private val serverUrl get() = "http://127.0.0.1:${TestSupport.server.port()}/"

  @Before
  fun setUp() {
    TestSupport.useServer()
    screen = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
  }

  @After
  fun tearDown() {
    System.setProperty("reta.api.url", serverUrl)
  }

  private fun field(id: Int) = screen.findViewById<EditText>(id)

  private fun submit(username: String, password: String) {
    field(R.id.txt_username).setText(username)
    field(R.id.txt_password).setText(password)
    screen.findViewById<View>(R.id.btn_submit_login).performClick()
  }

  private fun failureMessage(): String {
    waitFor { showingAlert() != null }
    // Dismissing before returning means showingAlert is null again, so a later waitFor in the same
    // test only passes on a new alert.
    return showingAlert()!!.also { it.dismiss() }.message()
  }

  private fun deadUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

  @Test
  fun rotationKeepsOneSignInForm() {
    val controller = Robolectric.buildActivity(SigninActivity::class.java).setup().recreate()
    // After recreate the fragment manager restores the earlier fragment, so a count of exactly one
    // shows the activity does not add a second form on top.
    assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is SigninFragment })
  }

  @Test
  fun goodCredentialsSaveTheAccountAndOpenDashboard() {
    submit("surveyor.one", "fieldwork1")
    waitFor { shadowOf(screen).peekNextStartedActivity() != null }
    assertEquals(DashboardActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    // The saved account carries user id 11 from the server's answer, and an access key is stored
    // with it.
    assertEquals(11, SavedAccountHelper.getSavedAccount()!!.idUserlogin)
    assertNotNull(SavedAccountHelper.accessKey)
  }

  @Test
  fun wrongCredentialsShowTheServerMessage() {
    submit("surveyor.one", "wrong")
    assertEquals("The username or password is wrong.", failureMessage())
    assertNull(SavedAccountHelper.getSavedAccount())
  }

  @Test
  fun emptyFieldsAndBadUrlStopBeforeAnyCall() {
    // A password of one space is rejected like an empty one, and both errors show before any
    // request is made.
    submit("", " ")
    assertEquals(screen.getString(R.string.error_input_username), screen.findViewById<TextInputLayout>(R.id.txt_username_layout).error)
    assertEquals(screen.getString(R.string.error_input_password), screen.findViewById<TextInputLayout>(R.id.txt_password_layout).error)

    screen.findViewById<View>(R.id.img_change_baseurl).performClick()
    field(R.id.txt_baseurl).setText("not a url")
    submit("surveyor.one", "fieldwork1")
    // A malformed URL stops the submission with a toast, and the field is emptied.
    assertEquals(screen.getString(R.string.label_invalid_url), ShadowToast.getTextOfLatestToast())
    assertEquals("", field(R.id.txt_baseurl).text.toString())
    // The rejected URL is not stored, so the next call builds its interface on the stored or default one.
    APIService.getAPIInterface()
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(showingAlert())
    assertNull(shadowOf(screen).nextStartedActivity)
  }

  @Test
  fun typedServerUrlIsStoredAndUsed() {
    System.setProperty("reta.api.url", deadUrl())
    val arrow = screen.findViewById<View>(R.id.img_change_baseurl)
    val urlLayout = screen.findViewById<View>(R.id.txt_baseurl_layout)
    arrow.performClick()
    // The arrow toggles the URL field: the first click shows it and the second hides it.
    assertEquals(View.VISIBLE, urlLayout.visibility)
    field(R.id.txt_baseurl).setText(serverUrl)
    arrow.performClick()
    assertEquals(View.GONE, urlLayout.visibility)
    // A hidden URL is not used: the call goes to the default server, here a dead one.
    submit("surveyor.one", "fieldwork1")
    assertEquals(true, failureMessage().contains("Failed to connect"))
    // Reopens the URL field so that the next submission uses the URL typed into it.
    arrow.performClick()

    // Typed without the final "/", which it gets.
    field(R.id.txt_baseurl).setText(serverUrl.removeSuffix("/"))
    submit("surveyor.one", "fieldwork1")
    waitFor { shadowOf(screen).peekNextStartedActivity() != null }
    // The URL is saved as BASE_URL in the RETA_DATA preferences, already ending in the slash.
    assertEquals(serverUrl, screen.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE).getString("BASE_URL", null))
  }

  /** AppCallback's failures: no connection, and a server that answers with something other than JSON. */
  @Test
  fun unreachableOrForeignServerShowsTheFailure() {
    screen.findViewById<View>(R.id.img_change_baseurl).performClick()
    field(R.id.txt_baseurl).setText(deadUrl())
    submit("surveyor.one", "fieldwork1")
    assertEquals(true, failureMessage().contains("Failed to connect"))

    // A local HttpServer on a free port answers every path with a 404 HTML page, so the body
    // cannot be parsed as JSON and the JSON error message is expected.
    val foreign = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    foreign.createContext("/") { ex ->
      val page = "<html>Not Found</html>".toByteArray()
      ex.sendResponseHeaders(404, page.size.toLong())
      ex.responseBody.use { it.write(page) }
    }
    foreign.start()
    try {
      field(R.id.txt_baseurl).setText("http://127.0.0.1:${foreign.address.port}/")
      submit("surveyor.one", "fieldwork1")
      assertEquals(screen.getString(R.string.error_json), failureMessage())
    } finally {
      // Stopped in finally so that a failed assertion does not leave the server running for later
      // tests.
      foreign.stop(0)
    }
    // Neither failure saved an account.
    assertNull(SavedAccountHelper.getSavedAccount())
  }
}
