/*
 * A FrameLayout holding a WebView and a connection-error overlay, driven by errorViewClient. A
 * page start queues a hide of the overlay half a second later, and a main-frame error cancels
 * queued hides and queues a show, all through one main-looper Handler shared by every instance.
 * Tapping the overlay reloads the page, which starts the hide cycle again.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import biz.zetesis.busfinderdroid.R

class CustomWebView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
	lateinit var wv: WebView
	private lateinit var layoutConnectionError: View
	/** Shows and hides the error view; a screen that sets its own client on wv hands it these calls. */
	lateinit var errorViewClient: WebViewClient
	
	companion object {
		/**
		 * Each message carries its target view in obj, so this one handler serves every instance;
		 * code 125 shows the view and 710 hides it.
		 */
		val handler: Handler = Handler(Looper.getMainLooper()) { inputMessage: Message ->
			var view: View = inputMessage.obj as View
			
			when(inputMessage.what) {
				125 -> {
					view.visibility = VISIBLE
				}
				710 -> {
					if(view.getVisibility() == VISIBLE) {
						view.visibility = GONE
					}
				}
			}
			
			// Returning true marks the message handled.
			true
		}
	}
	
	init {
		initView(context, attrs)
	}
	
	private fun initView(ctx: Context, attrs: AttributeSet) {
		val rootLayout: View = LayoutInflater.from(ctx).inflate(R.layout.layout_custom_web_view, this, false)
		
		this.addView(rootLayout)
		
		this.wv = rootLayout.findViewById(R.id.webview)
		
		this.layoutConnectionError = rootLayout.findViewById(R.id.layout_connection_error)
		
		this.errorViewClient = object : WebViewClient() {
				override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
						super.onPageStarted(view, url, favicon)
						
						// hide the error view shortly after a page starts loading
						
						val msg: Message = Message()
						
						msg.what = 710
						
						msg.obj = layoutConnectionError
						
						// Example: a page starts at 0 ms and fails at 200 ms; the error removes
						// the hide queued for 500 ms, so the overlay stays shown.
						CustomWebView.handler.sendMessageDelayed(msg, 500)
				}
				
				override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
						super.onReceivedError(view, request, error)
						
						// Subresource failures are ignored; a null request is treated like a
						// main-frame error.
						if (request != null && !request.isForMainFrame) return
						
						// show the error view
						
						val msg: Message = Message()
						msg.what = 125
						
						msg.obj = layoutConnectionError
						
						// removeMessages matches only on the code, so it drops hides queued for
						// every instance's overlay.
						CustomWebView.handler.removeMessages(710);
						CustomWebView.handler.sendMessage(msg)
				}
		}
		this.wv.setWebViewClient(errorViewClient)
		
		// Reload fires onPageStarted, which hides the overlay after the delay unless the reload
		// fails too.
		this.layoutConnectionError.setOnClickListener { wv.reload() }
	}
}
