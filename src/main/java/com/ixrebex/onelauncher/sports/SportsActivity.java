/*
 * Opens the panel's sports page in a WebView with JavaScript and DOM storage on, and adds the
 * chosen game as query parameters. open stores the event id, home and away as extras under
 * GAME_KEYS, and onCreate reads the same keys back, so this array ties the two together.
 */
package com.ixrebex.onelauncher.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ixrebex.onelauncher.data.api.NetworkClient;

/** Tela de esportes: a página do painel numa WebView, com o protocolo vuzebox:// tratado por SportsWebViewClient. */
public final class SportsActivity extends Activity {
    /**
     * The extra names are also used as the query parameter names, so renaming one changes the URL
     * the page receives.
     */
    private static final String[] GAME_KEYS = { "event_id", "home", "away" };

    /** Abre a página de esportes; com um jogo, a página já o destaca. */
    public static void open(Context context, String eventId, String home, String away) {
        context.startActivity(new Intent(context, SportsActivity.class)
            .putExtra(GAME_KEYS[0], eventId)
            .putExtra(GAME_KEYS[1], home)
            .putExtra(GAME_KEYS[2], away));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new SportsWebViewClient(this));
        setContentView(web);
        // "sports.php" is appended as a file under panelUrl, which works only while panelUrl ends
        // in a slash.
        Uri.Builder url = Uri.parse(NetworkClient.getPanelUrl() + "sports.php").buildUpon();
        for (String key : GAME_KEYS) {
            String value = getIntent().getStringExtra(key);
            // Null or empty extras are skipped, so open with nulls loads the bare page.
            // appendQueryParameter URL-encodes each value.
            if (!TextUtils.isEmpty(value)) url.appendQueryParameter(key, value);
        }
        web.loadUrl(url.build().toString());
        web.requestFocus();
    }
}
