/*
 * Exercises the app's account authenticator the way the system reaches it. It resolves the service
 * declared for the authenticator intent and checks that its metadata names the saved account's
 * type. It then binds the service and calls it through the IAccountAuthenticator binder interface.
 * A hand-made response stub stores each reply in one shared variable, so the token request and the
 * add-account request are checked in that order, each reading the latest result.
 */
package com.talrelor.consulting.v2.auth

import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.talrelor.consulting.v2.TestSupport
import com.talrelor.consulting.v2.account.SavedAccountHelper
import com.talrelor.consulting.v2.activity.auth.SigninActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import valrerix.present.simpleaccountmanager.BundleConstant

/**
 * J25: the system binds the manifest's authenticator service for the saved account's type and asks it for
 * a token or a new account; Robolectric's AccountManager answers by itself, so this does the binding.
 */
@RunWith(RobolectricTestRunner::class)
class AccountAuthenticatorTest {
  @Test
  fun authenticatorServesSavedKeyAndPointsAddAccountAtSignIn() {
    TestSupport.signIn()
    val app = RuntimeEnvironment.getApplication()
    // The permission lets the lookup list accounts; single() then fails unless exactly one account
    // of the package's type exists after signing in.
    shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
    val account = AccountManager.get(app).getAccountsByType(app.packageName).single()

    val action = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
    val info = app.packageManager.queryIntentServices(action, PackageManager.GET_META_DATA).single().serviceInfo
    val declared = info.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
    // Skips parser events until the account-authenticator start tag, whose accountType attribute
    // must equal the saved account's type.
    while (declared.name != "account-authenticator") declared.next()
    assertEquals(account.type, declared.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))
    @Suppress("UNCHECKED_CAST")
    val service = Robolectric.buildService(Class.forName(info.name) as Class<Service>, action).create().get()
    val authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(action))

    var result: Bundle? = null
    // onError throws, so any error reply fails the test at once instead of leaving result holding
    // an earlier value.
    val response = object : IAccountAuthenticatorResponse.Stub() {
      override fun onResult(value: Bundle) { result = value }
      override fun onRequestContinued() {}
      override fun onError(code: Int, message: String) { throw AssertionError(message) }
    }
    authenticator.getAuthToken(response, account, account.type, Bundle())
    assertEquals(SavedAccountHelper.accessKey, result!!.getString(AccountManager.KEY_AUTHTOKEN))
    assertEquals("surveyor.one", result!!.getBundle(BundleConstant.ACCOUNT_DATA)!!.getString("username"))

    authenticator.addAccount(response, account.type, null, null, Bundle())
    val signIn = result!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
    assertEquals(SigninActivity::class.java.name, signIn.component!!.className)
  }
}
