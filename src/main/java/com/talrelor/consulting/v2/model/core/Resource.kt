/*
 * Wraps the state of a load as LOADING, SUCCESS or ERROR, with data or an AppError, and is built
 * only through the companion factories.
 */
package com.talrelor.consulting.v2.model.core

/**
 * Non-error states carry AppError(0, null) by default.
 */
class Resource<T> private constructor(var status: Int, var data: T? = null, var error: AppError = AppError(0, null)) {
    companion object {
        const val LOADING: Int = 0
        const val SUCCESS: Int = 1
        const val ERROR: Int = 2

        fun <T> loading(): Resource<T> {
            return Resource(LOADING)
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(SUCCESS, data)
        }

        fun <T> error(error: AppError): Resource<T> {
            return Resource(ERROR, null, error)
        }
    }
}
