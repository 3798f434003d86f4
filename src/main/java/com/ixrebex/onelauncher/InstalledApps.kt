package com.ixrebex.onelauncher

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

/** The app's icon from PackageManager, or null when it is not installed. */
fun getInstalledAppIcon(context: Context, packageName: String?): Drawable? = try {
    context.packageManager.getApplicationIcon(packageName ?: "")
} catch (_: Exception) {
    null
}

/** The app's launch intent, or its leanback one when that is the one it has. */
fun getLaunchIntent(context: Context, packageName: String?): Intent? {
    if (packageName.isNullOrEmpty()) return null
    val packageManager = context.packageManager
    return packageManager.getLaunchIntentForPackage(packageName)
        ?: packageManager.getLeanbackLaunchIntentForPackage(packageName)
}
