package com.talrelor.consulting.v2.model.eventbus

/**
 * Us to loop all views and request audio record currentview
 *
 * @param id id of current view
 */
class AudioRecordRequest(val id: Int)
