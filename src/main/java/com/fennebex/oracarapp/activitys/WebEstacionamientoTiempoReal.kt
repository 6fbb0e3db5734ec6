/*
 * Shows a remote parking web page in a WebView, keeping a loading view up until the page has
 * loaded. When loading finishes, the client injects a JavaScript snippet that hides four page
 * elements and zeroes the main section's top padding. It then posts, 150 ms later, the swap that
 * hides the loading view and shows the WebView. The binding is inflated lazily on its first use in
 * onCreate.
 */
package com.fennebex.oracarapp.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import databinding.LayoutBinding

class WebEstacionamientoTiempoReal : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun intentFor(context: Context): Intent =
            Intent(context, WebEstacionamientoTiempoReal::class.java)
    }

    private val binding by lazy { createBinding() }

    private fun createBinding() = LayoutBinding.inflate(layoutInflater)

    // Oculta cabecera, título y secciones de la página y quita el margen superior del contenido
    private fun hideSiteElements(view: WebView) {
        val cssSelectors = listOf(
            "tm-header-mobile uk-hidden@m",
            "uk-article-title",
            "uk-section-primary uk-section uk-section-xsmall",
            "uk-section-secondary uk-section uk-section-xsmall"
        )

        // Each class string becomes one statement that hides the first element carrying all of its
        // space-separated classes. If no element matches, that statement throws and the rest of
        // the function is skipped.
        val jsCommands = cssSelectors.map { selector ->
            "document.getElementsByClassName('$selector')[0].style.display='none';"
        }.joinToString("\n")

        // A javascript: URL passed to loadUrl runs in the page that is currently loaded. The IIFE
        // keeps the script's statements out of the page's global scope.
        val script = """
            javascript:(function() {
                $jsCommands
                document.getElementsByClassName('tm-main uk-section uk-section-default')[0].style.paddingTop = '0px';
            })()
        """.trimIndent()

        view.loadUrl(script)
    }

    private fun setupWebView() {
        // Without JavaScript enabled, the injected script in hideSiteElements would not run.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            // onPageFinished may fire more than once for one load. Each call repeats both the
            // hiding script and the delayed reveal.
            override fun onPageFinished(view: WebView?, url: String?) {
                view?.let {
                    hideSiteElements(it)
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    binding.loadingView.visibility = View.GONE
                    binding.webView.visibility = View.VISIBLE
                }, 150)
            }
        }
        binding.webView.loadUrl("https://www.parking-operator.example/estacionamiento-en-tiempo-real/")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupWebView()
    }
}
