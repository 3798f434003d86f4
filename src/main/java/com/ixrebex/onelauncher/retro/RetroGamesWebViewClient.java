/*
 * Keeps all link navigation inside the WebView and shows a toast when the main page fails to load.
 * It injects a layout script read from the app's assets both when a page starts and when it
 * finishes loading. When economy mode is on, the script is prefixed with a global flag that the
 * script can read.
 */
package com.ixrebex.onelauncher.retro;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixrebex.onelauncher.v31.V31Preferences;

import java.io.InputStream;
import java.util.Scanner;

/** Mantém a navegação dentro do WebView e aplica o ajuste simplificado de layout do portal. */
public final class RetroGamesWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself instead of handing it to another
        // app; both overloads do this so older and newer API levels behave the same.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures show the message, so a failed image or script inside the page
        // does not trigger a toast.
        if (request != null && request.isForMainFrame()) {
            Toast.makeText(view.getContext(),
                "Não foi possível carregar. Verifique a internet e tente novamente.",
                Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Injected at page start and again at page finish, so the script runs twice for each page.
        injectEasyLayout(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        injectEasyLayout(view);
        // Focus moves to the page so D-pad key events reach the portal after it loads.
        view.requestFocus();
    }

    private void injectEasyLayout(WebView view) {
        try {
            final InputStream input = view.getContext().getAssets().open("vbx_retro_easy.js");
            final Scanner scanner = new Scanner(input, "UTF-8");
            // The "\\A" delimiter makes the Scanner return the whole stream as one token; an empty
            // asset gives an empty script.
            scanner.useDelimiter("\\A");
            String script = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            if (V31Preferences.getEconomyMode(view.getContext())) {
                // The flag is set in the same evaluation and before the script's own code runs, so
                // the script can read it immediately.
                script = "window.__vbxEconomyMode=true;" + script;
            }
            view.evaluateJavascript(script, null);
        } catch (Throwable ignored) {
            // O portal segue utilizável mesmo se o ajuste simplificado não puder ser aplicado.
        }
    }
}
