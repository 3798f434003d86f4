/*
 * Stores the last launcher response as Gson JSON in a private SharedPreferences file, together
 * with the time of the last successful save and the last error message. init must run first: until
 * it sets the static context, save and load do nothing, load returns null, hasCache returns false
 * and markError only updates the in-memory message. lastSuccess and lastError are mirrored in
 * volatile statics so that readers such as the diagnostics screen get them without a disk read. A
 * successful save clears the error, and a failed save or load records its error through markError.
 */
package com.ixrebex.onelauncher.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrebex.onelauncher.data.model.LauncherResponse;

/** Guarda a última configuração válida para que o app funcione mesmo sem internet ou com painel fora do ar. */
public final class LauncherCache {
    private static final String PREFS = "vuzebox_stability";
    private static final String KEY_JSON = "launcher_json";
    private static final String KEY_LAST_SUCCESS = "last_success";
    private static final String KEY_LAST_ERROR = "last_error";
    /**
     * Volatile so that a value written on a background refresh thread is seen by UI-thread readers
     * without locking.
     */
    private static volatile Context context;
    private static volatile String lastError;
    private static volatile long lastSuccess;

    private LauncherCache() { }

    /** Inicializa o cache usando o contexto da aplicação para evitar vazamento de Activity. */
    public static void init(Context value) {
        if (value == null) return;
        // Falls back to the given context when getApplicationContext returns null.
        final Context appContext = value.getApplicationContext() == null ? value : value.getApplicationContext();
        context = appContext;
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Restores the persisted values so getters work before any save in this process; 0 means
        // no successful save has ever happened.
        lastSuccess = prefs.getLong(KEY_LAST_SUCCESS, 0L);
        lastError = prefs.getString(KEY_LAST_ERROR, "");
    }

    public static Context getContext() {
        return context;
    }

    public static boolean hasCache() {
        final Context localContext = context;
        // Checks only that the key exists, not that the stored JSON can still be parsed by load.
        return localContext != null && localContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_JSON);
    }

    public static long getLastSuccess() {
        return lastSuccess;
    }

    public static String getLastError() {
        final String value = lastError;
        return value == null ? "" : value;
    }

    /** Salva sem propagar exceção de serialização para não quebrar o ciclo de atualização. */
    public static void save(LauncherResponse response) {
        final Context localContext = context;
        if (response == null || localContext == null) return;
        try {
            final String json = new Gson().toJson(response);
            localContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_JSON, json)
                .putLong(KEY_LAST_SUCCESS, lastSuccess = System.currentTimeMillis())
                .putString(KEY_LAST_ERROR, "")
                .apply();
            lastError = "";
        } catch (Throwable error) {
            markError(error);
        }
    }

    /** Lê a última configuração salva. */
    public static LauncherResponse load() {
        final Context localContext = context;
        if (localContext == null) return null;
        try {
            final String json = localContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_JSON, null);
            // A missing or empty string yields null. A parse failure is caught below, recorded as
            // the last error, and also yields null.
            return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LauncherResponse.class);
        } catch (Throwable error) {
            markError(error);
            return null;
        }
    }

    /** Registra o último erro sem interromper a tela principal. */
    public static void markError(Throwable error) {
        // A null error becomes "Falha de rede". An error with an empty message is reported by its
        // class name, for example "IOException".
        final String message = error == null
                ? "Falha de rede"
                : (TextUtils.isEmpty(error.getMessage()) ? error.getClass().getSimpleName() : error.getMessage());
        lastError = message;
        final Context localContext = context;
        if (localContext != null) {
            localContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_ERROR, message)
                .putLong("last_failure", System.currentTimeMillis())
                .apply();
        }
    }
}
