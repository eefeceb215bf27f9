package com.talrelor.consulting.extension.util

import android.net.Uri
import com.talrelor.consulting.v2.util.MyImagePicker

/**
 * Sets what MyImagePicker calls with the taken photo's Uri, and what it calls when no photo could
 * be taken.
 */
fun MyImagePicker.Builder.withListener(onImageSelected: (Uri?) -> Unit, onFailure: () -> Unit): MyImagePicker.Builder {
    this.onImageSelected = onImageSelected
    this.onFailure = onFailure
    return this
}
