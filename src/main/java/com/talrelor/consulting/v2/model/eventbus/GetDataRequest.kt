package com.talrelor.consulting.v2.model.eventbus

/**
 * Us to loop all views and request current view data
 *
 * @param id id of current view
 */
class GetDataRequest(val id: Int)
