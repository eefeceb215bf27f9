/*
 * Formats rupiah amounts as whole numbers with "." between each group of three digits. The string
 * helpers strip spaces, minus signs, "Rp" prefixes and dots, then regroup the digits. The
 * TextWatcher chains getNormalizeNominal and formatCurrency to reformat an EditText after every
 * edit, and it detaches itself around its own setText calls.
 */
package com.talrelor.consulting.v2.util

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal
import java.text.DecimalFormat

object DelimiterUtil {

    fun getShownNominal(nominal: String): String {
        var shownNominal = nominal.replace(" ", "")
        // A trailing ".00" or ".0" is cut before all dots are removed, so the fraction digits
        // don't become extra integer digits.
        if (shownNominal.endsWith(".00"))
            shownNominal = shownNominal.substring(0, shownNominal.length - 3)
        else if (shownNominal.endsWith(".0"))
            shownNominal = shownNominal.substring(0, shownNominal.length - 2)

        var newNominal = ""
        val realNominal = shownNominal.replace("-", "").replace("Rp ", "").replace("Rp", "")
            .replace(".", "")
        var counter = 1

        // Walks from the rightmost digit and prepends a dot after every third one unless it is the
        // first digit. For example, "123456" gives "123.456" with no leading dot.
        for (i in realNominal.length - 1 downTo 0) {
            newNominal = realNominal[i] + newNominal
            if (counter % 3 == 0) {
                if (i != 0)
                    newNominal = ".$newNominal"
            }
            counter++
        }

        return newNominal
    }

    fun getCurrencyDecimal(desimal: BigDecimal): String {
        // No fraction digits are kept, so the value is rounded to a whole number before commas
        // become dots.
        val formatter = DecimalFormat("#,###,##0")
        return formatter.format(desimal).replace(",", ".")
    }

    fun getNormalizeNominal(nominal: String): String {
        return try {
            nominal.replace(" ", "").replace("-", "")
                .replace("Rp ", "").replace("Rp", "")
                .replace(".", "")
        } catch (e: Exception) {
            Common.printStackTrace(e)
            // On failure the input is returned unchanged.
            nominal
        }
    }

    fun formatCurrency(value: String): String? {
        return try {
            val nominal = value.replace("Rp\\. ", "").replace("\\.".toRegex(), "")
            if (nominal.isEmpty()) "" else String.format(
                "%,.0f",
                nominal.toDouble()
            ).replace(",".toRegex(), "\\.")
        } catch (e: Exception) {
            Common.printStackTrace(e)
            null
        }
    }

    fun getNominalFormatTextWatcher(mEditText: EditText): TextWatcher {
        // Cursor position carried from onTextChanged to afterTextChanged
        val selectorIndex = intArrayOf(0)
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // On a pure insertion the cursor belongs just after the typed character. On a
                // deletion it stays at start.
                if (before == 0)
                    selectorIndex[0] = start + 1
                else
                    selectorIndex[0] = start
            }


            override fun afterTextChanged(s: Editable) {
                try {
                    mEditText.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(Config.LIMIT_AMOUNT))

                    val normalNominal =
                        "" + getNormalizeNominal(mEditText.text.toString())
                    // Without detaching, setText would fire afterTextChanged again and recurse.
                    mEditText.removeTextChangedListener(this)
                    val initLength = mEditText.length()
                    mEditText.setText(
                        formatCurrency(normalNominal)
                    )

                    // Shifts the cursor by the number of dots added or removed. For example,
                    // typing "4" after "123" gives index 4 and lengths 4 to 5 for "1.234", so the
                    // cursor goes to 5.
                    val selectorIndexGoto = selectorIndex[0] + mEditText.length() - initLength
                    if (selectorIndexGoto > 1)
                        mEditText.setSelection(selectorIndexGoto)
                    else mEditText.setSelection(mEditText.text.length)
                    mEditText.addTextChangedListener(this)
                } catch (e: Exception) {
                    // On any failure the field is cleared, again with the watcher detached so
                    // clearing doesn't retrigger it.
                    Common.printStackTrace(e)
                    mEditText.removeTextChangedListener(this)
                    mEditText.setText("")
                    mEditText.addTextChangedListener(this)
                }
            }
        }
    }
}
