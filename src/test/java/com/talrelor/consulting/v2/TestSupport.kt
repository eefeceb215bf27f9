package com.talrelor.consulting.v2

import android.content.Context
import android.os.Looper
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.api.APIService
import com.talrelor.consulting.v2.model.remote.auth.SignInRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe
import surveyserver.SurveyServer
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper
import java.nio.file.Files

/** Shared by the tests: the replacement server in-process, waiting for the main looper, signing in. */
object TestSupport {
  private var current: SurveyServer? = null

  val server: SurveyServer
    get() = current ?: run {
      System.setProperty("survey.dataDir", Files.createTempDirectory("survey-data").toString())
      SurveyServer.start(0).also { current = it }
    }

  /** A new server holding only the data file's counts, for tests that read them after others submitted. */
  fun freshServer(): SurveyServer {
    current?.stop()
    current = null
    return useServer()
  }

  /**
   * Points the app at the in-process server; the API interface is rebuilt on next use. APIService keeps
   * the preferences of the application it first met, and each test has a new one, as a new process would;
   * jobs an earlier test scheduled (their timers still running) are stopped, as a new process would.
   */
  fun useServer(): SurveyServer {
    FirebaseJobDispatcher(GooglePlayDriver(App.context)).run { cancel("service-tag"); cancel(NetworkStateHelper.TAG) }
    val field = APIService::class.java.getDeclaredField("sharedPreferences")
    val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
    val preferences = App.context.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE)
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), preferences)
    APIService.reset()
    // Set on every use: a test class in another Robolectric sandbox (another graphics mode) has its own server.
    System.setProperty("reta.api.url", "http://127.0.0.1:${server.port()}/")
    return server
  }

  /** Runs the main looper until [done] holds, as the device would while network and worker threads finish. */
  fun waitFor(timeoutMs: Long = 60000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      assertTrue("timed out waiting", System.currentTimeMillis() < end)
      Thread.sleep(20)
    }
  }

  /** Signs in through the app's own API caller, which saves the account and access key. */
  fun signIn(username: String = "surveyor.one", password: String = "fieldwork1") {
    useServer()
    var finished = false
    APICaller<SignInResponse>()
        .withListener({ _, _ -> finished = true }, { error -> throw AssertionError(error.message) })
        .signIn(SignInRequest(username, password))
    waitFor { finished }
  }
}
