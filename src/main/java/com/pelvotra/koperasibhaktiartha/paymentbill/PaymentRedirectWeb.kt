/*
 * An activity that shows the URL passed in the intent inside a WebView, titled with the
 * transaction number from "NoTransPg". onCreate reads the extras, then either shows offline
 * messages or registers a download handler and loads the page. isLoaded records whether a page
 * finished loading, and onResume loads again while it is false and the device is online. The back
 * key walks the WebView history first, then needs a second press within two seconds to leave.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.utils.Progress

class PaymentRedirectWeb : AppCompatActivity() {
    /**
     * Read from the "URL" extra; loadWebView dereferences it with !!, so it must be set before any
     * load.
     */
    private var webURL: String? = ""
    private var notranspg: String? = ""
    private var progress: Progress? = null

    /**
     * True for two seconds after a back press that had no web history to go back to.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Set by onPageFinished and cleared by a main-frame error; onResume reloads while it is false.
     */
    private var isLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If "URL" is missing, webURL!! throws inside the try. The catch logs it, and notranspg,
        // read just before, is kept.
        try {
            val bundle = intent.extras
            if (bundle != null) {
                notranspg = bundle.getString("NoTransPg")
                webURL = bundle.getString("URL")
                Log.d("URL:", webURL!!)
            }
        } catch (e: Exception) {
            Log.d("Data", e.message.toString())
        }

        setContentView(R.layout.activity_payment_redirect_web)

        val TvPaymentBillTittle = findViewById<TextView>(R.id.TvPaymentRedirectWebTittle)
        TvPaymentBillTittle.text = "No Transaksi : $notranspg"

        findViewById<ImageView>(R.id.ImgPaymentRedirectWebBack).setOnClickListener() {
            finish()
        }

        //=============================================WEBVIEW===============================================//
        val webSettingsVar = findViewById<WebView>(R.id.WbvPaymentRedirectWeb).settings
        // JavaScript is enabled before any page loads.
        webSettingsVar.javaScriptEnabled = true

        // Offline at start, no download handler is set and nothing loads here. onResume loads the
        // page once connectivity returns, for example after the user comes back from the Wi-Fi
        // settings that the snackbar opens.
        if (!isOnline()) {
            showToast("Tidak Ada Internet Cek Koneksi Anda")
            val TvPaymentBillInfo = findViewById<TextView>(R.id.TvPaymentRedirectWebInfo)
            TvPaymentBillInfo.text = "Tidak Ada Internet Cek Koneksi Anda"
            showNoNetSnackBar()
        } else {
            findViewById<WebView>(R.id.WbvPaymentRedirectWeb).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val request = DownloadManager.Request(Uri.parse(url))
                request.setMimeType(mimetype)
                // Copies the WebView's cookies and user agent for this URL, so the download is
                // sent with the same session as the page.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("Downloading file...")
                // The title uses the file name guessed from the URL, Content-Disposition and MIME
                // type.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                // Saves into the app's own external Downloads folder under the file's own name.
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
                val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                // DownloadManager runs the transfer outside this activity and posts a notification
                // when it completes.
                dm.enqueue(request)
                Toast.makeText(applicationContext, "Downloading File", Toast.LENGTH_LONG).show()
            }
            loadWebView()
        }
    }

    /**
     * onResume also runs straight after onCreate; the check requires a detected network and a page
     * not yet loaded.
     */
    override fun onResume() {
        if (isOnline()) {
            if (!isLoaded) loadWebView()
        }
        super.onResume()
    }

    private fun loadWebView() {
        val TvPaymentBillInfo = findViewById<TextView>(R.id.TvPaymentRedirectWebInfo)
        // Clears any earlier offline or error text before loading.
        TvPaymentBillInfo.text = ""

        findViewById<WebView>(R.id.WbvPaymentRedirectWeb).loadUrl(webURL!!)
        findViewById<WebView>(R.id.WbvPaymentRedirectWeb).webViewClient = object : WebViewClient() {
            // This overload is called only on API 24 and later; it loads every link in this
            // WebView and returns true.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    TODO("VERSION.SDK_INT < LOLLIPOP")
                } else {
                    // Loads the link in this same WebView, so the payment flow never leaves for an
                    // outside browser; true tells the WebView not to load it a second time.
                    view?.loadUrl(request?.url.toString())
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The progress dialog is shown for each page start, including redirects and links
                // loaded by the override above.
                setProgressDialogVisibility(true)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Marks success and hides the dialog, so onResume will not reload.
                isLoaded = true
                setProgressDialogVisibility(false)
                super.onPageFinished(view, url)
            }

            // This overload only exists from API 23 on; earlier devices do not call it, so no
            // error text is shown there. Only the page itself failing counts, not an image or
            // other part of it.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Sub-resource errors go straight to super and leave isLoaded and the UI
                // unchanged.
                if (!request.isForMainFrame) return super.onReceivedError(view, request, error)
                isLoaded = false
                val errorMessage = "Got Error! $error"
                showToast(errorMessage)
                val TvPaymentBillInfo = findViewById<TextView>(R.id.TvPaymentRedirectWebInfo)
                TvPaymentBillInfo.text = errorMessage
                setProgressDialogVisibility(false)
                super.onReceivedError(view, request, error)
            }
        }
    }


    /**
     * Consumes the back key in both cases: it goes back in WebView history if possible, otherwise
     * it asks for a second press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (findViewById<WebView>(R.id.WbvPaymentRedirectWeb).canGoBack()) {
                        findViewById<WebView>(R.id.WbvPaymentRedirectWeb).goBack()
                    } else {
                        showToastToExit()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showToastToExit() {
        // A second press inside the window calls onBackPressed. Example: a press at 0 s shows the
        // toast, 1.5 s leaves, but 2.5 s would show the toast again.
        if (doubleBackToExitPressedOnce) {
            onBackPressed()
        } else {
            this.doubleBackToExitPressedOnce = true
            showToast("Tekan Lagi Untuk Kembali")
            // myLooper() is the main looper here, since key events arrive on the UI thread; after
            // 2000 ms the flag is cleared.
            Handler(Looper.myLooper()!!).postDelayed(
                { doubleBackToExitPressedOnce = false },
                2000
            )
        }
    }

    /**
     * A show while the dialog is already up keeps that one, so a later dismiss reaches it.
     */
    private fun setProgressDialogVisibility(show: Boolean) {
        // A dismiss before any show finds progress null and does nothing.
        if (show && progress?.isShowing != true) progress = Progress(
            this,
            R.string.please_wait,
            true
        )
        progress?.let {
            if (show) it.show()
            else it.dismiss()
        }
    }

    /**
     * On API 23 and later, online means the active network reports a cellular, Wi-Fi or Ethernet
     * transport; no active network gives null capabilities and false. Older versions use
     * activeNetworkInfo being connected or connecting.
     */
    private fun isOnline(): Boolean {
        val connmgr =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connmgr.activeNetwork
                val capabilities = connmgr.getNetworkCapabilities(network)
                if (capabilities != null) {
                    when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                            return true
                        }
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                            return true
                        }
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                            Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                            return true
                        }
                        else -> return false
                    }
                } else
                    return false
            } else {
                val activeNetwork = connmgr.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting
            }
        } else if (connmgr.activeNetworkInfo != null && connmgr.activeNetworkInfo!!.isConnectedOrConnecting) {
            return true
        }
        return false
    }

    /**
     * Short toast used for offline, error and back-press messages.
     */
    private fun showToast(pesan: String) {
        Toast.makeText(this, pesan, Toast.LENGTH_SHORT).show()
    }

    /**
     * Indefinite, so it stays until acted on; the action opens the Wi-Fi settings screen.
     */
    private fun showNoNetSnackBar() {
        Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.CrtPaymentRedirectWeb),
            "Tidak Ada Internet Cek Koneksi Anda",
            Snackbar.LENGTH_INDEFINITE
        ).setAction(
            "Setting Internet"
        ) { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }.show()
    }

}
