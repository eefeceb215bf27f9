/*
 * Wraps a non-cancellable transparent Dialog holding a progress bar and a loading label inflated
 * from one layout. The setters look up their child views by id on every call. show, dismiss and
 * isShowing pass straight through to the dialog. Back presses go only to onProgressBackPressed, so
 * the caller decides whether to dismiss.
 */
package com.talrelor.consulting.v2.view

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R

class ProgressDialog(context: Context) {
  var onProgressBackPressed: (() -> Unit)? = null

  private var view: View? = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
  private val dialog: Dialog = object : Dialog(context, R.style.AppTheme_Dialog_Transparent) {
    // The base method is not called, so back never closes the dialog by itself. With no callback
    // set, back does nothing.
    override fun onBackPressed() {
      onProgressBackPressed?.invoke()
    }
  }.apply {
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    setContentView(view)
  }

  fun setIndeterminate(isIndeterminate: Boolean) {
    view?.findViewById<ProgressBar>(R.id.progress_bar)?.run {
      this.isIndeterminate = isIndeterminate
    }
  }

  fun setProgress(percent: Int) {
    // A determinate value shows only once indeterminate mode is off, so setting progress switches
    // that mode off first. The percent is then written unchanged.
    if (view?.findViewById<ProgressBar>(R.id.progress_bar)?.isIndeterminate!!) {
      view?.findViewById<ProgressBar>(R.id.progress_bar)?.run {
        this.isIndeterminate = false
      }
    }
    view?.findViewById<ProgressBar>(R.id.progress_bar)?.run {
      this.progress = percent
    }
  }

  fun setText(stringRes: Int) {
    try {
      setText(App.context.resources.getString(stringRes))
    } catch (e: Resources.NotFoundException) {
      setText(null)
    }
  }

  fun setText(message: String?) {
    view?.findViewById<TextView>(R.id.txt_loading)?.run {
      this.text = message
    }
    if (message.isNullOrEmpty()) {
      view?.findViewById<TextView>(R.id.txt_loading)?.run {
        this.visibility = View.GONE
      }
    } else {
      view?.findViewById<TextView>(R.id.txt_loading)?.run {
        this.visibility = View.VISIBLE
      }
    }
  }


  fun show() {
    dialog.show()
  }

  fun dismiss() {
    dialog.dismiss()
  }

  val isShowing: Boolean
    get() = dialog.isShowing
}
