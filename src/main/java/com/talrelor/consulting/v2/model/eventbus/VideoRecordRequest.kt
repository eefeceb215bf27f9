package com.talrelor.consulting.v2.model.eventbus

/**
 * Us to loop all views and request current view for get video record
 *
 * @param id id of current view
 */
class VideoRecordRequest(val id: Int)
