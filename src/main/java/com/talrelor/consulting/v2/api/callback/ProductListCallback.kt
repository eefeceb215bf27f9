/*
 * Passes a product list response to its listener exactly as AppCallback does, with nothing added.
 */
package com.talrelor.consulting.v2.api.callback

import com.talrelor.consulting.v2.api.util.OnAPIListener
import com.talrelor.consulting.v2.model.remote.product.SampleProductListResponse

class ProductListCallback(listener: OnAPIListener<SampleProductListResponse>) :
    AppCallback<SampleProductListResponse>(listener)
