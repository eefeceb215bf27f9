/*
 * Formats an EditText's content as groups of four digits joined by dashes while the user types or
 * deletes one character at a time. onTextChanged hands each change to changeFormat. changeFormat
 * strips the dashes, regroups the digits, writes the result back with the watcher detached, and
 * moves the cursor past or before any dash it added or removed. Companion helpers do one-shot
 * formatting, dash and space stripping, and single-character removal. formatPhoneNumber and
 * changeFormat both replace the field's input filters, so whichever runs last sets the length cap.
 */
package com.talrelor.consulting.v2.util

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

class PhoneNumberTextWatcher(private val editText: EditText) : TextWatcher {

    companion object {

        private const val TAG = "PhoneNumberTextWatcher"

        /**
         * Drops the character at position, and keeps the tail only when length is greater than
         * position; otherwise everything from position on is cut. For example,
         * removeCharAt("12345", 3, 4) gives "1235", while removeCharAt("1234", 3, 3) gives "123".
         * A null string throws because of the non-null assertion.
         */
        fun removeCharAt(string: String?, position: Int, length: Int): String {
            return StringBuilder().append(string!!.substring(0, position)).append(if (length > position) string.substring(position + 1) else "").toString()
        }

        /**
         * Expects digits without dashes. It inserts dashes at indices 4, 9 and 14 of the growing
         * string, e.g. "1234567890123" becomes "1234-5678-9012-3". On an exception it returns
         * "".
         */
        fun formatPhoneNumber(editText: EditText, number: String): String {
            var phoneNumber = number
            var formattedNumber = ""
            // Replaces every filter on the field with a 50-character cap, a side effect callers
            // see even though the method only returns a string.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))

            try {
                // Each insertion is made in the string already lengthened by the previous dash, so
                // indices 9 and 14 are offsets in the dashed text. Fewer than 5 characters come
                // back unchanged.
                if (phoneNumber.length >= 13) phoneNumber = phoneNumber.replaceRange(4, 4, "-").toString().replaceRange(9, 9, "-").toString().replaceRange(14, 14, "-").toString() else if (phoneNumber.length >= 9) phoneNumber = phoneNumber.replaceRange(4, 4, "-").toString().replaceRange(9, 9, "-").toString() else if (phoneNumber.length >= 5) phoneNumber = phoneNumber.replaceRange(4, 4, "-").toString()

                formattedNumber = phoneNumber
            } catch (e: Exception) {
                Common.printStackTrace(e)
            }

            return formattedNumber
        }

        fun trimOfString(string: String): String {
            var trimStr = ""

            try {
                // For example, "1234-5678 90" becomes "1234567890".
                trimStr = string.replace(" ", "").replace("-", "")
            } catch (e: Exception) {
                Common.printStackTrace(e)
            }

            return trimStr
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, cursorPosition: Int, before: Int, count: Int) {
        changeFormat(s, cursorPosition, before, count)
    }

    override fun afterTextChanged(s: Editable) {}

    /**
     * Only two shapes of change are handled: one character removed (before 1, count 0) and one
     * character inserted (before 0, count 1). Pastes, multi-character deletions and replacements
     * leave the text as it is.
     */
    fun changeFormat(s: CharSequence, cursorPosition: Int, before: Int, count: Int) {
        var editingDown = false
        var position = cursorPosition

        // in case user press del button from keyboard
        if (before == 1 && count == 0) {
            editingDown = true
        }

        // in case user type some charachter on keyboard
        if (before == 0 && count == 1) {
            val FilterArray = arrayOfNulls<InputFilter>(1)
            FilterArray[0] = InputFilter.LengthFilter(18)
            // Each typed character resets the field's filters to a single 18-character cap,
            // replacing the 50-character cap set by formatPhoneNumber.
            editText.filters = FilterArray
        }

        if (!editingDown && before == 0 && count == 1) {
            var txt = s.toString()
            var secondNumber = ""
            var thirdNumber: String
            var forthNumber: String
            if (txt != null && txt.isNotEmpty()) {
                var firstNumber: String = txt
                var numbers: String
                // remove format and dashes
                numbers = firstNumber.replace("-", "")

                // mendapatkan 4 digit pertama
                firstNumber = if (numbers.length >= 4) {
                    numbers.substring(0, 4)
                } else if (numbers.length < 4) {
                    numbers.substring(0, numbers.length)
                } else {
                    ""
                }

                // mendapatkan digit ke 5 s/d 8
                secondNumber = if (numbers.length >= 8) {
                    numbers.substring(4, 8)
                } else if (numbers.length in 5..7) {
                    numbers.substring(4, numbers.length)
                } else {
                    ""
                }

                // mendapatkan digit ke 9 s/d 12 dan sisanya
                if (numbers.length >= 12) {
                    // A third group is split off only with 12 or more digits. With 9 to 11 digits
                    // the rest goes into forthNumber instead, so "12345678901" still prints as
                    // "1234-5678-901".
                    thirdNumber = numbers.substring(8, 12)
                    forthNumber = numbers.substring(12, numbers.length)
                } else if (numbers.length in 9..11) {
                    thirdNumber = ""
                    forthNumber = numbers.substring(8, numbers.length)
                } else {
                    thirdNumber = ""
                    forthNumber = ""
                }

                // restore dashes between the groups
                val wrstrFormated = StringBuffer()

                if (firstNumber != null && firstNumber.isNotEmpty()) wrstrFormated.append(firstNumber)
                if (secondNumber != null && secondNumber.isNotEmpty()) wrstrFormated.append("-").append(secondNumber)
                if (thirdNumber != null && thirdNumber.isNotEmpty()) wrstrFormated.append("-").append(thirdNumber)
                if (forthNumber != null && forthNumber.isNotEmpty()) wrstrFormated.append("-").append(forthNumber)

                // re-update text
                editText.removeTextChangedListener(this)
                // setText fires this watcher again, so it is detached first and re-added
                // afterwards; otherwise the reformatted text would be reprocessed recursively.
                editText.setText(wrstrFormated.toString())

                // skip the dash when cursor at position 4, 9 and 14
                position += if (cursorPosition == 4 || cursorPosition == 9 || cursorPosition == 14) {
                    // cursorPosition is where the new character went in. At 4, 9 or 14 a dash now
                    // precedes it, so the cursor moves two. For example, typing 5 after "1234"
                    // gives "1234-5" with the cursor at 6.
                    2
                } else {
                    1
                }

                // set new cursor
                if (position <= editText.text.toString().length) {
                    // Clamping to the new length keeps setSelection in range when regrouping
                    // leaves the text shorter than the computed position.
                    editText.setSelection(position)
                } else {
                    editText.setSelection(editText.text.toString().length)
                }

                editText.addTextChangedListener(this)
            } else {
                editText.removeTextChangedListener(this)
                editText.setText("")
                editText.addTextChangedListener(this)
            }
        }

        if (editingDown) {
            var txt = s.toString()
            var secondNumber = ""
            var thirdNumber = ""
            var forthNumber = ""
            if (txt != null && txt.isNotEmpty()) {
                var firstNumber: String = txt
                var numbers: String
                // remove format and dashes
                numbers = firstNumber.replace("-", "")

                // Deleting the dash at index 4, 9 or 14 also removes the digit before it, which
                // sits 1, 2 or 3 dashes back in numbers. For example, "1234-5" becomes "1235"
                // with the cursor at 3.
                if (position == 4) numbers = removeCharAt(numbers, position - 1, s.toString().length - 1) else if (position == 9) numbers = removeCharAt(numbers, position - 2, s.toString().length - 2) else if (position == 14) numbers = removeCharAt(numbers, position - 3, s.toString().length - 3)

                // Mendapatkan 4 digit pertama
                firstNumber = if (numbers.length >= 4) {
                    // Regrouping matches the insertion branch, so both paths produce the same
                    // layout for the same digits.
                    numbers.substring(0, 4)
                } else if (numbers.length in 0..3) {
                    numbers.substring(0, numbers.length)
                } else {
                    ""
                }

                // mendapatkan digit ke 5 s/d 8
                secondNumber = if (numbers.length >= 8) {
                    numbers.substring(4, 8)
                } else if (numbers.length in 5..7) {
                    numbers.substring(4, numbers.length)
                } else {
                    ""
                }

                // mendapatkan digit ke 9 s/d 12 dan sisanya
                if (numbers.length >= 12) {
                    thirdNumber = numbers.substring(8, 12)
                    forthNumber = numbers.substring(12, numbers.length)
                } else if (numbers.length in 9..11) {
                    thirdNumber = ""
                    forthNumber = numbers.substring(8, numbers.length)
                } else {
                    thirdNumber = ""
                    forthNumber = ""
                }

                val wrstrFormated = StringBuffer()

                if (firstNumber != null && firstNumber.isNotEmpty()) wrstrFormated.append(firstNumber)
                if (secondNumber != null && secondNumber.isNotEmpty()) wrstrFormated.append("-").append(secondNumber)
                if (thirdNumber != null && thirdNumber.isNotEmpty()) wrstrFormated.append("-").append(thirdNumber)
                if (forthNumber != null && forthNumber.isNotEmpty()) wrstrFormated.append("-").append(forthNumber)

                // re-update text
                editText.removeTextChangedListener(this)
                editText.setText(wrstrFormated.toString())

                // remove dash when cursor at position 4, 9 and 14
                position -= if (position == 4 || position == 9 || position == 14) 1 else 0

                // set new cursor
                if (position <= editText.text.toString().length) {
                    // After deleting a digit elsewhere, the cursor stays at the deletion point.
                    // After deleting a dash, it has moved back one to where the removed digit was.
                    // For example, deleting the dash in "1234-5678" gives "1235-678" with the
                    // cursor at 3.
                    editText.setSelection(position)
                } else {
                    editText.setSelection(editText.text.toString().length)
                }

                editText.addTextChangedListener(this)
            } else {
                editText.removeTextChangedListener(this)
                // Reached when the deletion empties the field; the empty text is written with the
                // watcher detached, as in the other branches.
                editText.setText("")
                editText.addTextChangedListener(this)
            }
        }
    }
}
