/*
 * Decides whether an installed app may appear in the launcher. It rejects an empty package name,
 * the launcher's own package, a set of system and administrative packages and labels, and any app
 * without a launch intent. isUsable runs the cheap string checks first and only then asks
 * PackageManager for a regular or TV (leanback) launch intent.
 */
package com.ixrebex.onelauncher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixrebex.onelauncher.data.model.AppConfig;

import java.util.Locale;

/** Regras objetivas para impedir que serviços e apps administrativos do Android apareçam no launcher. */
public final class AppVisibilityFilter {
    /**
     * Labels must match exactly after lowercasing with Locale.ROOT, so "Android System" is blocked
     * but "Android System WebView" is not; a null name counts as blocked.
     */
    private static boolean isBlockedLabel(String name) {
        if (name == null) return true;
        final String value = name.toLowerCase(Locale.ROOT);
        return value.equals("interface do perfil")
            || value.equals("monitor do estado")
            || value.equals("android system")
            || value.equals("sistema android")
            || value.equals("permission controller")
            || value.equals("controlador de permissões")
            || value.equals("package installer")
            || value.equals("instalador de pacotes");
    }

    /**
     * Matching is by substring, so a package such as "com.android.systemui.plugin" is blocked too;
     * a null package counts as blocked.
     */
    private static boolean isBlockedPackage(String packageName) {
        if (packageName == null) return true;
        final String value = packageName.toLowerCase(Locale.ROOT);
        return value.contains("systemui")
            || value.contains("permissioncontroller")
            || value.contains("profilepicker")
            || value.contains("managedprovisioning");
    }

    /** Centraliza a regra usada por todas as telas para que um app inválido nunca apareça em qualquer seção. */
    public static boolean isUsable(Context context, AppConfig app) {
        if (context == null || app == null) return false;
        final String packageName = app.getPackageName();
        if (TextUtils.isEmpty(packageName)
            || packageName.equals(context.getPackageName())
            || isBlockedPackage(packageName)
            || isBlockedLabel(app.getName())) {
            return false;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            // Either a normal launcher intent or, on API 21 and above, a leanback intent is
            // enough, so TV-only apps still count as usable.
            return packageManager.getLaunchIntentForPackage(packageName) != null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && packageManager.getLeanbackLaunchIntentForPackage(packageName) != null);
        } catch (Throwable ignored) {
            // Any failure from PackageManager hides the app instead of letting the error reach the
            // screen that asked.
            return false;
        }
    }
}
