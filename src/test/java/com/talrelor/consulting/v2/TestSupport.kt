package com.talrelor.consulting.v2

import android.content.Context
import android.os.Looper
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.api.APIService
import com.talrelor.consulting.v2.model.remote.auth.SignInRequest
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe
import surveyserver.SurveyServer
import java.nio.file.Files

/** Shared by the tests: the replacement server in-process, waiting for the main looper, signing in. */
object TestSupport {
  val server: SurveyServer by lazy {
    System.setProperty("survey.dataDir", Files.createTempDirectory("survey-data").toString())
    SurveyServer.start(0).also { System.setProperty("reta.api.url", "http://127.0.0.1:${it.port()}/") }
  }

  /**
   * Points the app at the in-process server; the API interface is rebuilt on next use. APIService keeps
   * the preferences of the application it first met, and each test has a new one, as a new process would.
   */
  fun useServer(): SurveyServer {
    val field = APIService::class.java.getDeclaredField("sharedPreferences")
    val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
    val preferences = App.context.getSharedPreferences("RETA_DATA", Context.MODE_PRIVATE)
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), preferences)
    APIService.reset()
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
