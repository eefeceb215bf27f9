/*
 * Validates form input: JSON text, blank checks, passwords and email addresses. Each TextView
 * overload checks the view only while it is visible and otherwise returns a fixed answer. For a
 * hidden field, isEmpty reports non-empty and the validators report valid, so hidden fields never
 * block a form.
 */
package com.talrelor.consulting.v2.util

import android.util.Patterns
import android.view.View
import android.widget.TextView

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ValidationHelper {
    /**
     * Tries a JSON object first and then an array. So "{}" and "[1]" pass, while a bare value such
     * as 42 fails both.
     */
    fun isValidJson(message: String): Boolean {
        return try {
            JSONObject(message)
            true
        } catch (ex: JSONException) {
            try {
                JSONArray(message)
                true
            } catch (ex1: JSONException) {
                false
            }
        }
    }

    fun isEmpty(textView: TextView?): Boolean {
        return if (textView?.visibility == View.VISIBLE) isEmpty(textView.text.toString()) else false
    }

    fun isEmpty(text: String?): Boolean {
        // Only space characters are stripped, so "   " counts as empty but a string holding a tab
        // does not.
        return if (text.isNullOrEmpty()) true else text.replace(" ".toRegex(), "").isEmpty()
    }

    fun isValidPassword(textView: TextView?): Boolean {
        return if (textView?.visibility == View.VISIBLE) isValidPassword(textView.text.toString()) else true
    }

    /**
     * For example, abc123 passes, while abcdef (no digit) and abc 12 (contains a space) fail.
     */
    fun isValidPassword(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        // at least one digit and at least one letter
        // at least six non-whitespace characters
        val p = Pattern.compile("\\A(?=.*\\d)(?=.*[a-zA-Z])\\S{6,}\\Z")
        return p.matcher(text).matches()
    }

    fun isValidEmail(textView: TextView?): Boolean {
        return if (textView?.visibility == View.VISIBLE) isValidEmail(textView.text.toString()) else true
    }

    fun isValidEmail(text: String?): Boolean {
        return if (text.isNullOrEmpty()) {
            false
        } else Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }
}
