package com.ixrebex.onelauncher.v31;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrebex.onelauncher.InstalledAppsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Preferências da versão 3.1: app padrão dos esportes, modo econômico e apps abertos recentemente. */
public final class V31Preferences {
    private static final String PREFS = "vuzebox_v31";
    private static final String KEY_SPORTS_PACKAGE = "sports_package";
    private static final String KEY_SPORTS_LABEL = "sports_label";
    private static final String KEY_ECONOMY_MODE = "economy_mode";
    private static final String KEY_RECENT_APPS = "recent_apps";
    private static final int MAX_RECENT_APPS = 8;
    /** Esquemas que executam código ou leem dados locais nunca são abertos a partir de um link da página. */
    private static final List<String> UNSAFE_SCHEMES = Arrays.asList("javascript", "file", "content", "data", "intent");

    private V31Preferences() { }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getEconomyMode(Context context) {
        return prefs(context).getBoolean(KEY_ECONOMY_MODE, false);
    }

    public static String getSportsPackage(Context context) {
        return prefs(context).getString(KEY_SPORTS_PACKAGE, "");
    }

    public static String getSportsLabel(Context context) {
        final String label = prefs(context).getString(KEY_SPORTS_LABEL, "");
        return TextUtils.isEmpty(label) ? "NENHUM" : label;
    }

    public static void setSportsApp(Context context, String packageName, String label) {
        prefs(context).edit()
            .putString(KEY_SPORTS_PACKAGE, packageName)
            .putString(KEY_SPORTS_LABEL, label)
            .apply();
    }

    public static boolean isSafeDeepLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        final String scheme = Uri.parse(link.trim()).getScheme();
        return !TextUtils.isEmpty(scheme) && !UNSAFE_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT));
    }

    /** Mantém os últimos pacotes abertos, do mais novo ao mais antigo, sem repetição. */
    public static void recordRecentApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return;
        final List<String> recent = new ArrayList<>();
        recent.add(packageName);
        for (String item : prefs(context).getString(KEY_RECENT_APPS, "").split(",")) {
            if (!item.isEmpty() && !recent.contains(item) && recent.size() < MAX_RECENT_APPS) recent.add(item);
        }
        prefs(context).edit().putString(KEY_RECENT_APPS, TextUtils.join(",", recent)).apply();
    }

    /** Abre o pacote pedido pelo canal ou, sem ele, o app padrão dos esportes; false quando nenhum abre. */
    public static boolean launchSportsApp(Activity activity, String name, String packageName) {
        for (String candidate : new String[] { packageName, getSportsPackage(activity) }) {
            final Intent intent = InstalledAppsKt.getLaunchIntent(activity, candidate);
            if (intent == null) continue;
            try {
                activity.startActivity(intent);
                recordRecentApp(activity, candidate);
                return true;
            } catch (Throwable ignored) {
                // Tenta o próximo candidato.
            }
        }
        return false;
    }
}
