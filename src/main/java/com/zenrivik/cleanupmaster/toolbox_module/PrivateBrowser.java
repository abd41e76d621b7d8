/*
 * Runs a one-screen browser whose WebView is set up to keep no cookies, cache, DOM storage or form
 * data. A URL typed into the address field is loaded on the Go button or the keyboard's Go or
 * Enter key. The field is updated with each finished page's address. On destroy every kind of
 * stored web data is wiped before the WebView is destroyed.
 */
package com.zenrivik.cleanupmaster.toolbox_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;

/**
 * Private (incognito) browser: a WebView that accepts no cookies, uses no cache and saves no form
 * data, and wipes its history, cache and web storage when the screen closes.
 */
public class PrivateBrowser extends AppCompatActivity {

    public WebView webView;
    public EditText urlText;
    /**
     * Set when a result screen opened this browser; back then returns to Home.
     */
    public boolean returnToHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_browser);
        // The extra NOTI_RESULT_BACK sets this flag; without it the flag is false.
        returnToHome = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);
        urlText = findViewById(R.id.et_url);
        webView = findViewById(R.id.webview);

        // CookieManager is shared by the process, so this setting affects every WebView in the
        // app, not only this one.
        CookieManager.getInstance().setAcceptCookie(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load from the network instead of from cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);
        settings.setSaveFormData(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the address actually loaded, so after a redirect the field holds the final
                // URL.
                urlText.setText(url);
            }
        });

        findViewById(R.id.btn_go).setOnClickListener(v -> loadTypedUrl());
        urlText.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null for plain IME actions, so it is checked before its key code is
            // read.
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                loadTypedUrl();
                return true;
            }
            return false;
        });
    }

    /**
     * Text without a scheme is completed by URLUtil.guessUrl, e.g. "example.com" becomes
     * "http://example.com/".
     */
    public final void loadTypedUrl() {
        String text = urlText.getText().toString().trim();
        // Blank or whitespace-only input is ignored.
        if (text.isEmpty()) {
            return;
        }
        // isNetworkUrl accepts only http and https text, so any other text goes through guessUrl.
        String url = URLUtil.isNetworkUrl(text) ? text : URLUtil.guessUrl(text);
        webView.loadUrl(url);
        // Moves focus off the address field and onto the page.
        webView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the screen closes only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (returnToHome) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is cleared while it is still usable; destroy() must come last.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        CookieManager.getInstance().removeAllCookies(null);
        // Deletes web storage for all origins, not only those visited here.
        WebStorage.getInstance().deleteAllData();
        webView.destroy();
        super.onDestroy();
    }
}
