package com.talrelor.consulting.v2.model.core

/**
 * code is the HTTP status, or -1 when no response arrived; message is what the user is shown.
 */
class AppError(val code: Int, val message: String?)
