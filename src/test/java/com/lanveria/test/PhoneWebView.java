package com.lanveria.test;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's web view: a page that is loaded (or posted to) finishes loading, as on a device, so
 * the page's client hears onPageStarted and onPageFinished. Script URLs load no page. As on a
 * device, clearing the cache from another thread than the main one throws.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
	public PhoneWebView() {
		performSuccessfulPageLoadClientCallbacks();
	}

	@Override
	@Implementation
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
			super.loadUrl(url);
			performSuccessfulPageLoadClientCallbacks();
		} else {
			super.loadUrl(url);
		}
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		super.loadUrl(url);
	}

	@Override
	@Implementation
	protected void clearCache(boolean includeDiskFiles) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
		}
		super.clearCache(includeDiskFiles);
	}
}
