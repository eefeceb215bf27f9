package com.talrelor.consulting.v2.model.eventbus

/**
 * Us to loop all views and request current view echoImage
 *
 * @param id id of current view
 */
class ImageFormRequest(val id: Int)
