/*
 * Base activity that inflates the layout named by viewRes when one is given, and cancels any
 * sign-out request still held in signOutAPICaller when it is destroyed.
 */
package com.talrelor.consulting.v2.activity.core

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import com.talrelor.consulting.v2.api.APICaller
import com.talrelor.consulting.v2.model.core.AppResponse

abstract class CoreActivity : AppCompatActivity() {

  var signOutAPICaller: APICaller<AppResponse>? = null

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewRes?.let(this::setContentView)
  }

  override fun onDestroy() {
    super.onDestroy()
    signOutAPICaller?.cancel()
  }

  /**
   * Null means the subclass sets its own content view.
   */
  abstract val viewRes: Int?
}
