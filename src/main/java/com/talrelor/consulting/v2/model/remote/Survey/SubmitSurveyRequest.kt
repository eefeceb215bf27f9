/*
 * Declares an empty request type with no fields or members.
 */
package com.talrelor.consulting.v2.model.remote.Survey

class SubmitSurveyRequest
