package com.pelvotra.koperasibhaktiartha.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * A progress dialog with the given message.
 */
@Suppress("DEPRECATION")
class Progress(context: Context, message: Int, cancelable: Boolean) : ProgressDialog(context) {
    init {
        // message is a string resource id, not literal text.
        setMessage(context.getString(message))
        setCancelable(cancelable)
    }
}
