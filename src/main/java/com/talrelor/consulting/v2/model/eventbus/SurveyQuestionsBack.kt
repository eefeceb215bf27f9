package com.talrelor.consulting.v2.model.eventbus

/**
 * Us to tell activity about back button hide or show
 */
class SurveyQuestionsBack
/**
 * Constructor
 *
 * @param isBackButton back button hide or show
 */
@JvmOverloads constructor(val isBackButton: Boolean = true)
