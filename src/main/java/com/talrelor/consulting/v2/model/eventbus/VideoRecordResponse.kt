package com.talrelor.consulting.v2.model.eventbus

/**
 * Request current view for get video record
 *
 * @param id id of current view
 * @param filePath path of video file recorded
 */
class VideoRecordResponse(val id: Int, val filePath: String)
