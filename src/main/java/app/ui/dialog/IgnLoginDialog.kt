/*
 * Runs a web login flow inside a dialog that cannot be dismissed, with JavaScript enabled in its
 * WebView. A WebViewClient watches navigations and opens account-creation links in another app.
 * When a navigation reaches a fixed callback prefix, that client passes the rest of the URL as a
 * token to onTokenReceived. The WebChromeClient reacts to fully loaded pages: on the login page it
 * rewrites some page text, and on the logged-in page it reads the first link and hands it to
 * WebTokenCallback. Once a token arrives, the web view is replaced by a progress bar and a
 * background thread takes over with the token.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.view.binding.WebPageBinding
import com.at.prironor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import shared.utils.CommonUtils

class IgnLoginDialog : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE: Int = 0

        @JvmStatic
        fun newInstance(): IgnLoginDialog = IgnLoginDialog().apply {
                arguments = Bundle()
        }

        /**
         * Touches views, so it must run on the UI thread after onCreateDialog has set binding.
         * Each call starts a new thread running CustomerTokenRunnable with the dialog and the
         * token.
         */
        @JvmStatic
        fun onTokenReceived(dialog: IgnLoginDialog, token: String) {
            dialog.binding.webView.visibility = View.GONE
            dialog.binding.bottomProgress.visibility = View.GONE
            dialog.binding.topProgress.visibility = View.VISIBLE

            val customerThread = Thread(CustomerTokenRunnable(dialog, token))
            customerThread.start()
        }
    }

    lateinit var binding: WebPageBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
            .setCancelable(false)
        val customView = LinearLayout(activity)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.ui_dialog_ign_rando_login, customView, false)
        binding = WebPageBinding.bind(dialogView)
        customView.addView(dialogView)
        builder.setView(customView)

        // JavaScript is needed for the evaluateJavascript calls below; wide viewport, overview
        // mode and initial scale 1 make the page start zoomed out to fit the dialog.
        binding.webView.run {
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            setInitialScale(1)
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding.bottomProgress.progress = newProgress
                // The bottom bar shows only while loading and while the web view is not GONE, so
                // it stays hidden once the token path has swapped in the top progress bar.
                binding.bottomProgress.visibility = if (newProgress < 100 && binding.webView.visibility != View.GONE) View.VISIBLE else View.GONE

                val currentUrl = view.url

                // Acts only on fully loaded pages. On the login page it replaces the first child
                // of the first 'benefits' element with account-creation text. On the logged-in
                // page it returns the first anchor's href to WebTokenCallback.
                if (view.progress == 100 && currentUrl != null) {
                    when {
                        currentUrl.contains("https://ignrando.fr/fr/customer/mobileApi/login") -> binding.webView.evaluateJavascript("(function() {document.getElementsByClassName('benefits')[0].children[0].innerHTML = \"Créez votre compte sur <a style='color: #93c119' href='https://ignrando.fr/fr/customer/account/create'>IGNrando’</a> et bénéficiez des fonctionnalités offertes par le site pour préparer vos randonnées.\";})();", null)
                        currentUrl.contains("https://ignrando.fr/fr/customer/mobileApi/logged/") -> binding.webView.evaluateJavascript("(function() { return document.getElementsByTagName('a')[0].href; })();", WebTokenCallback(this@IgnLoginDialog))
                    }
                }
            }
        }

        binding.webView.webViewClient = @Suppress("DEPRECATION")
        object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Skips everything when the fragment has no activity, since requireActivity would
                // throw then; the web view is hidden as soon as the logged-in page starts, before
                // it renders.
                activity?.let {
                    CommonUtils.hideKeyboard(requireActivity())

                    if (url.contains("https://ignrando.fr/fr/customer/mobileApi/logged/")) {

                        binding.webView.visibility = View.GONE
                        binding.bottomProgress.visibility = View.GONE
                        binding.topProgress.visibility = View.VISIBLE
                    }
                }
            }
            // Pre-Nougat
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(url)
            }

            // Post-Nougat
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return handleUrl(url)
            }

            // Common
            fun handleUrl(url: String): Boolean {
                when {
                    url.contains("https://ignrando.fr/fr/customer/account/create") -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    url.contains("https://example.com/?token=") -> {
                        onTokenReceived(this@IgnLoginDialog, url.replace("https://example.com/?token=", ""))
                    }
                    else -> return false
                }
                return true
            }
        }

        // The callback parameter carries, percent-encoded, the same prefix that handleUrl watches
        // for.
        binding.webView.loadUrl("https://ignrando.fr/fr/customer/mobileApi/login?callback=https%3A%2F%2Fexample.com%3Ftoken%3D")

        val alertDialog = builder.create()
        alertDialog.run {
            // Cancel is disabled on the built dialog as well as on the builder, so back presses
            // and outside taps never close it.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
        return alertDialog
    }

}
