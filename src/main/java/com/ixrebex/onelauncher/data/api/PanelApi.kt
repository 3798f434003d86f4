/*
 * Retrofit maps each suspend method to one panel request. The action is fixed in the URL's query
 * string, and Gson parses each reply.
 */
package com.ixrebex.onelauncher.data.api

import com.ixrebex.onelauncher.data.model.LauncherResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The panel's api.php calls. */
interface PanelApi {
    @GET("api.php?action=launcher")
    suspend fun getLauncherConfig(@Query("device_id") deviceId: String): LauncherResponse

    @GET("api.php?action=plans")
    suspend fun getPlans(): List<Plan>

    /**
     * FormUrlEncoded puts device_id and plan_id in the POST body, while action stays in the URL.
     */
    @FormUrlEncoded
    @POST("api.php?action=generate_pix")
    suspend fun generatePix(@Field("device_id") deviceId: String, @Field("plan_id") planId: Int): PaymentResponse
}
