/*
 * Base fragment that inflates the layout named by viewRes, if there is one, and takes the saved
 * account from its host activity when that host is a CoreActivityAndroid. Subclasses must call
 * through to onCreateView so both steps run. A savedAccount set earlier is kept.
 */
package com.talrelor.consulting.v2.fragment.core

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.model.local.auth.SavedAccount

abstract class CoreFragment : Fragment() {
    private var coreActivity: CoreActivityAndroid? = null
    var savedAccount: SavedAccount? = null

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null viewRes gives no view, so requireView would then throw.
        val view = if (viewRes != null) inflater.inflate(viewRes!!, container, false) else null

        // For any other host the safe cast leaves coreActivity null, and savedAccount stays as it
        // was.
        coreActivity = activity as? CoreActivityAndroid
        if (coreActivity != null)
            // savedAccount is taken from the activity when the fragment has none yet.
            if (savedAccount == null)
                savedAccount = coreActivity!!.savedAccount
        return view
    }

    abstract val viewRes: Int?

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
