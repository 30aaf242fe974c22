/*
 * Formatting helpers: Rupiah groups whole amounts with dots, and fromHtml turns markup into styled
 * text on any API level.
 */
package com.pelvotra.utils

import android.os.Build
import android.text.Html
import android.text.Spanned
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object Utils {
    /**
     * Indonesian thousands grouping, e.g. 232500 gives "232.500".
     */
    fun Rupiah(amount: Int): String =
        DecimalFormat("#,##0", DecimalFormatSymbols().apply { groupingSeparator = '.' }).format(amount)

    /**
     * Android N and later take a mode flag; older releases only have the one-argument form.
     */
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(html)
}
