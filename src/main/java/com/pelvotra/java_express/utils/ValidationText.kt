package com.pelvotra.java_express.utils

import android.content.Context
import android.widget.EditText

class ValidationText(private val context: Context) {
    /**
     * True when the field is empty, which also puts an error on the field.
     */
    fun valName(field: EditText): Boolean {
        // Input of only spaces counts as empty because the text is trimmed first.
        if (field.text.toString().trim().isEmpty()) {
            field.error = "Tidak boleh kosong"
            return true
        }
        return false
    }
}
