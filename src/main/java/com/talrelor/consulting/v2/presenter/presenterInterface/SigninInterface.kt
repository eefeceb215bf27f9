/*
 * Sign-in callbacks: a loading signal, success with a SignInResponse, and failure with an
 * AppError.
 */
package com.talrelor.consulting.v2.presenter.presenterInterface

import com.talrelor.consulting.v2.model.core.AppError
import com.talrelor.consulting.v2.model.remote.auth.SignInResponse

interface SigninInterface {
    fun onSigninLoading()
    fun onSigninSuccess(data: SignInResponse)
    fun onSigninFailure(error: AppError)
}
