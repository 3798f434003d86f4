/*
 * Builds the shared PanelApi lazily from panelUrl, a system property with a fallback. Property
 * changes made after the first use don't reach the built client, and Retrofit needs the base URL
 * to end in a slash.
 */
package com.ixrebex.onelauncher.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {
    /** The panel's address, from the setting onelauncher.panel.url. */
    @JvmStatic
    val panelUrl: String
        get() = System.getProperty("onelauncher.panel.url", "https://panel.example/")

    val instance: PanelApi by lazy {
        Retrofit.Builder()
            .baseUrl(panelUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PanelApi::class.java)
    }
}
