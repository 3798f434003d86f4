/*
 * Holds the launcher configuration read from JSON, with SerializedName binding each snake_case key
 * such as "app_name" to its camelCase property.
 */
package com.ixrebex.onelauncher.data.model

import com.google.gson.annotations.SerializedName

/**
 * The first six properties have no default, so Kotlin callers must pass them; techPassword,
 * supportWhatsapp and autoplayPackage may be null, and logoSize defaults to 95.
 */
data class ConfigData(
    @SerializedName("app_name") val appName: String,
    val logo: String,
    val background: String,
    @SerializedName("primary_color") val primaryColor: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("apk_url") val apkUrl: String,
    @SerializedName("custom_layout_enabled") val customLayoutEnabled: Boolean = true,
    @SerializedName("tech_password") val techPassword: String? = null,
    @SerializedName("logo_size")        val logoSize: Int = 95,
    @SerializedName("app_icon_full")    val appIconFull: Boolean = false,
    @SerializedName("support_whatsapp") val supportWhatsapp: String? = null,
    @SerializedName("version_name")     val versionName: String = "1.0.0",
    @SerializedName("autoplay_package") val autoplayPackage: String? = null,
    @SerializedName("show_banner")      val showBanner: Boolean = true
)
