package com.talrelor.consulting.v2.model.eventbus

/**
 * Request current view for get audio record
 *
 * @param id id of current view
 * @param filePath path of audio file recorded
 */
class AudioRecordResponse(val id: Int, val filePath: String)
