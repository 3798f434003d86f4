package com.ixrebex.onelauncher.data.api

import com.google.gson.annotations.SerializedName

/** The panel's answer to generate_pix; status is "success" when pixCode holds the code to pay. */
data class PaymentResponse(
    val status: String,
    val message: String? = null,
    @SerializedName("pix_code") val pixCode: String? = null
)
