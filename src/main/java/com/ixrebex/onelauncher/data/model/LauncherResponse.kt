package com.ixrebex.onelauncher.data.model

import com.google.gson.annotations.SerializedName

data class LauncherResponse(
    val status: String,
    val config: ConfigData,
    val propaganda: List<String>,
    @SerializedName("vertical_buttons") val verticalButtons: List<ButtonData>,
    @SerializedName("app_grid") val appGrid: List<AppConfig>,
    @SerializedName("app_store") val appStore: List<AppStoreItem> = emptyList(),
    val layout: Map<String, LayoutConfig>? = null,
    val message: MessageData? = null
) {
    // Preenchido pelo Gson a partir de "dynamic_banners"; fica fora do construtor e pode ser null
    @SerializedName("dynamic_banners")
    var dynamicBanners: List<TmdbBannerData>? = null
        /**
         * Only Gson, through reflection, sets this; being outside the constructor, it is left out
         * of equals, hashCode, toString and copy.
         */
        private set
}
