/*
 * Shows a horizontally scrolling row of game entries from a JSON feed. Each time the view is
 * attached, a new background thread fetches the feed and posts the result to the UI thread. There
 * show rebuilds the row: one placeholder line when the feed is missing or empty, otherwise one
 * focusable entry per event that opens SportsActivity for that game. The row is the scroll view's
 * only child and is created in the constructor.
 */
package com.ixrebex.onelauncher.sports;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Faixa dos jogos do sports hub na tela inicial; escolher um jogo abre a tela de esportes nele. */
public final class PremiumSportsStrip extends HorizontalScrollView {
    private final LinearLayout row;

    public PremiumSportsStrip(Context context) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
    }

    /** The hub feed's address, from the setting onelauncher.hub.url. */
    public static String hubUrl() {
        return System.getProperty("onelauncher.hub.url", "https://hub.example/api/sports.json");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Network access may not run on the main thread, so the fetch uses a plain thread. post
        // brings the result back because views can only be changed on the UI thread. Each
        // re-attach starts another fetch.
        new Thread(() -> {
            JsonArray events = null;
            try {
                events = loadEvents();
            } catch (Exception ignored) {
                // Sem feed, a faixa mostra a linha de indisponível.
            }
            // The lambda needs a final copy because events is reassigned.
            final JsonArray result = events;
            post(() -> show(result));
        }).start();
    }

    private static JsonArray loadEvents() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(hubUrl()).openConnection();
        // 8-second connect and read limits keep a stalled feed from holding the thread. A timeout
        // throws and leads to the placeholder.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The feed must be a JSON object. A missing events key makes getAsJsonArray return
            // null, which show treats like an empty feed. Any other shape throws and is caught
            // above.
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("events");
        } finally {
            connection.disconnect();
        }
    }

    private void show(JsonArray events) {
        // Clearing first means a repeated attach replaces the entries instead of adding more.
        row.removeAllViews();
        if (events == null || events.size() == 0) {
            row.addView(entry("JOGOS INDISPONÍVEIS NO MOMENTO"));
            return;
        }
        for (JsonElement element : events) {
            JsonObject game = element.getAsJsonObject();
            String home = text(game, "home");
            String away = text(game, "away");
            String score = text(game, "score");
            // The score is shown when present, otherwise the time. For example, home A, away B and
            // score 2-1 give "A 2-1 B", while an empty score with time 20:00 gives "A 20:00 B".
            TextView entry = entry(home + " " + (score.isEmpty() ? text(game, "time") : score) + " " + away);
            entry.setFocusable(true);
            // The id is read at click time. A missing id gives an empty string, which
            // SportsActivity leaves out of the URL.
            entry.setOnClickListener(v -> SportsActivity.open(getContext(), text(game, "id"), home, away));
            row.addView(entry);
        }
    }

    private TextView entry(String value) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        // These padding and margin values are raw pixels, not scaled by DraftMetrics. setTextSize
        // takes sp.
        view.setPadding(24, 12, 24, 12);
        // Focused entries turn amber, so the remote's position shows.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(0xFF8A6D00));
        // StateListDrawable picks the first state that matches, and the empty state matches every
        // state, so it must come after the focused one.
        background.addState(new int[0], new ColorDrawable(0xFF1B2B38));
        view.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(16);
        view.setLayoutParams(params);
        return view;
    }

    private static String text(JsonObject game, String key) {
        JsonElement value = game.get(key);
        // A missing key and a JSON null both become an empty string. Numbers come back in their
        // string form.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
