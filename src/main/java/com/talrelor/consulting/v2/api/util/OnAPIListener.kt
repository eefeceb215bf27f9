/*
 * Receives an API call's result with its HTTP code, or an AppError.
 */
package com.talrelor.consulting.v2.api.util

import com.talrelor.consulting.v2.model.core.AppError

interface OnAPIListener<T> {
  fun onApiSuccess(responseCode: Int, response: T)

  fun onApiFailure(error: AppError)
}
