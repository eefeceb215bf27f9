/*
 * Opens the help, terms and contact screens one after another from a single dashboard, replaying
 * each started intent into the activity class it names. For each screen it checks the URL the
 * WebView last loaded and the header title, then presses back. The dashboard goes through pause
 * and resume before the next button, because a clicked button stays disabled until the dashboard
 * resumes.
 */
package com.talrelor.consulting.v2.dashboard

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.activity.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J17: the dashboard's help, terms and contact buttons open their page in a WebView; back closes it. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
  @Test
  fun eachPageOpensFromTheDashboardAndClosesOnBack() {
    TestSupport.signIn()
    val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    val pages = listOf(
        Triple(R.id.img_help, R.id.webview_help, "https://survey.example/help" to R.string.label_help_text),
        Triple(R.id.img_term_condition, R.id.webview_term_condition, "https://survey.vendor.example/tnc" to R.string.label_term_condition_text),
        Triple(R.id.img_contactus, R.id.webview_contactus, "https://survey.company.example/contact-us" to R.string.label_contactus_text))
    for ((button, webView, page) in pages) {
      controller.get().findViewById<View>(button).performClick()
      val intent = shadowOf(controller.get()).nextStartedActivity
      @Suppress("UNCHECKED_CAST")
      val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
      // The shadow WebView's lastLoadedUrl is the address last passed to loadUrl.
      assertEquals(page.first, shadowOf(screen.findViewById<WebView>(webView)).lastLoadedUrl)
      assertEquals(screen.getString(page.second), screen.findViewById<TextView>(R.id.txt_head_title).text.toString())
      screen.findViewById<View>(R.id.img_back).performClick()
      assertTrue(screen.isFinishing)
      controller.pause().resume()
    }
  }
}
