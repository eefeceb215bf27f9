/*
 * Formats the number in an EditText as the user types, grouping integer digits in threes with '.'
 * and keeping the caret near the edit. onTextChanged stores the caret position in selectorIndex.
 * afterTextChanged then strips every '.', regroups the digits through getDecimalFormattedString
 * and shifts the caret by the change in length.
 */
package com.talrelor.consulting.v2.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.StringTokenizer

class NumberTextWatcherForThousand(internal var editText: EditText): TextWatcher {
    val selectorIndex = intArrayOf(0)
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // before == 0 means a pure insertion, so the caret goes one past start, which matches a
        // single typed character; for a deletion or replacement it stays at start.
        if (before == 0) {
            selectorIndex[0] = start + 1
        } else {
            selectorIndex[0] = start
        }
    }

    override fun afterTextChanged(s: Editable) {
        try {
            // The setText calls below would otherwise fire this watcher again; it is attached
            // again at the end, including on the exception path.
            editText.removeTextChangedListener(this)
            val value = editText.text.toString()
            if (value != "") {
                if (value.startsWith(".")) {
                    editText.setText("0.")
                }
                if (value.startsWith("0")) {
                    if (value.startsWith("0.")) {
                    }
                }
                editText.removeTextChangedListener(this)
                val lenghtBefore = editText.length()
                // Every '.' is removed before regrouping, so getDecimalFormattedString receives
                // plain digits as a single token.
                val newValue = editText.text.toString().replace("\\.".toRegex(), "")
                if (value != "")
                    editText.setText(getDecimalFormattedString(newValue))
                val lenghtAfter = editText.length()
                // Example: typing a fourth 9 after "999" gives index 4 and "9999" of length 4,
                // which becomes "9.999" of length 5, so the caret lands at 4 + 5 - 4 = 5, the end.
                if (selectorIndex[0] + lenghtAfter - lenghtBefore > 1) {
                    editText.setSelection(selectorIndex[0] + lenghtAfter - lenghtBefore)

                } else {
                    editText.setSelection(editText.text.length)
                }
            }
            editText.addTextChangedListener(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
            editText.addTextChangedListener(this)
        }

    }

    companion object {

        // Groups the integer part in threes separated by '.', keeping any decimal part after the first '.'
        fun getDecimalFormattedString(value: String): String {
            var lstrValue = value
            var lstrValue1: String
            var lstrDecimalPart = ""
            val lobjStringTokenizer = StringTokenizer(lstrValue, ".")
            if (lobjStringTokenizer.countTokens() > 1) {
                lstrValue = lobjStringTokenizer.nextToken()
                lstrDecimalPart = lobjStringTokenizer.nextToken()
            }
            lstrValue1 = ""
            var lstrSeparator = ""
            var llngCount = 0
            var llngIndex = lstrValue.length - 1
            // A value ending in '.' keeps that dot after its last digit. This line reads the last
            // character, so an empty value throws.
            if (lstrValue[lstrValue.length - 1] == '.') {
                llngIndex--
                lstrSeparator = "."
            }
            while (llngIndex >= 0) {
                if (llngCount == 3) {
                    lstrSeparator = "." + lstrSeparator
                    llngCount = 0
                }
                // Built right to left. For "1234567" the digits 7, 6 and 5 go in first, then a '.'
                // goes before 4, then another before 1, giving "1.234.567".
                lstrValue1 = lstrValue[llngIndex] + lstrSeparator + lstrValue1
                llngCount++
                llngIndex--
                lstrSeparator = ""
            }
            if (lstrDecimalPart.length > 0) {
                lstrValue1 = "$lstrValue1.$lstrDecimalPart"
                return lstrValue1
            }
            return lstrValue1
        }

        /**
         * Undoes the grouping by dropping spaces and every '.', so "1.234.567" becomes "1234567";
         * it returns "" if an exception is caught.
         */
        fun trimDotOfString(string: String): String {
            return try {
                string.replace(" ", "").replace(".", "")
            } catch (e: Exception) {
                Common.printStackTrace(e)
                ""
            }

        }
    }
}
