/*
 * Checks APICaller's access-key call against the in-process server after a real sign-in. Each
 * test's listeners write to answer or error, and waitFor runs the main looper until the expected
 * field is set. Overwriting the stored token through AccountManager must make the check fail with
 * 401, and a cancelled call must leave both fields null.
 */
package com.talrelor.consulting.v2.auth

import android.accounts.AccountManager
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.TestSupport.waitFor
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.core.AppResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valrerix.present.simpleaccountmanager.AccountHelper

/** The access-key check (GET auth) with the saved key, a revoked key, and a call cancelled in flight. */
@RunWith(RobolectricTestRunner::class)
class AccessKeyTest {
  /**
   * A new test instance starts with both fields null; only the listeners that check() attaches
   * write to them.
   */
  private var answer: AppResponse? = null
  private var error: AppError? = null

  private fun check(): APICaller<AppResponse> =
      APICaller<AppResponse>().withListener({ _, response -> answer = response }, { e -> error = e }).also { it.checkAccessKey() }

  @Test
  fun savedKeyPassesAndRevokedKeyFails() {
    TestSupport.signIn()
    check()
    waitFor { answer != null || error != null }
    assertEquals(1000002, answer!!.msgCode)

    answer = null
    val manager = AccountManager.get(App.context)
    val account = manager.getAccountsByType(AccountHelper.getAccountType()).single()
    // Replaces the stored token with one the server does not know, so the next check is expected
    // to fail.
    manager.setAuthToken(account, account.type, "revoked")
    check()
    waitFor { error != null }
    assertEquals(401, error!!.code)
    assertEquals("The access key is unknown or has been revoked, please sign in again.", error!!.message)
    assertNull(answer)
  }

  @Test
  fun cancelledCallReportsNothing() {
    TestSupport.signIn()
    check().cancel()
    var done = false
    // A second, uncancelled call serves as a marker. Once it reports, the sleep and a further idle
    // give any late delivery from the cancelled call time to arrive.
    APICaller<AppResponse>().withListener({ _, _ -> done = true }, { done = true }).checkAccessKey()
    waitFor { done }
    Thread.sleep(200)
    waitFor { true }
    assertNull(answer)
    assertNull(error)
  }
}
