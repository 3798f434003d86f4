package com.ixrebex.onelauncher.retro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Tela de jogos retrô: o portal numa WebView com o layout simplificado de RetroGamesWebViewClient. */
public final class RetroGamesActivity extends Activity {
    /** The portal that DiagnosticsActivity names. */
    static final String PORTAL_URL = "https://games.example/retrogamesv2/";

    public static void open(Context context) {
        context.startActivity(new Intent(context, RetroGamesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new RetroGamesWebViewClient());
        setContentView(web);
        web.loadUrl(PORTAL_URL);
    }
}
