package com.ixrebex.onelauncher.data.model

import com.google.gson.annotations.SerializedName

/** One app of the panel's app_grid, or an installed app offered by the sports-app picker. */
data class AppConfig(
    val name: String,
    @SerializedName("package_name") val packageName: String
)
