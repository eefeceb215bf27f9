/*
 * Shows the sign-in screen by placing a SigninFragment in the layout's container, which the base
 * class inflates from viewRes. The companion starts the screen in one of two ways: plainly, or
 * after sign-out as the root of a fresh task.
 */
package com.talrelor.consulting.v2.activity.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivity
import com.talrelor.consulting.v2.fragment.SigninFragment

class SigninActivity : CoreActivity() {
  companion object {
    fun launchIntent(context: Context) =
        context.startActivity(Intent(context, SigninActivity::class.java))

    fun launchIntentLogout(context: Context) =
        context.startActivity(
            Intent(context, SigninActivity::class.java)
                .apply {
                  // CLEAR_TASK takes effect only together with NEW_TASK, and the two together
                  // remove every activity of the old task, so Back cannot reach signed-in screens.
                  addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                  addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                  addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
  }

  override val viewRes: Int = R.layout.signin_activity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Adds the fragment on the first create; after rotation the restored one is kept.
    if (savedInstanceState == null)
      supportFragmentManager
          .beginTransaction()
          .add(R.id.container_signin, SigninFragment(), "SigninFragment")
          .commit()
  }
}
