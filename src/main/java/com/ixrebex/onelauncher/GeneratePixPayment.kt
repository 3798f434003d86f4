/*
 * Requests a PIX payment for the selected plan from the network client and stores the response in
 * Compose state. It shows a toast when the server reports failure or the call throws. The loading
 * flag is cleared at the end.
 */
package com.ixrebex.onelauncher

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixrebex.onelauncher.data.api.NetworkClient
import com.ixrebex.onelauncher.data.api.PaymentResponse
import com.ixrebex.onelauncher.data.api.Plan
import kotlinx.coroutines.CancellationException

suspend fun generatePixPayment(
    androidId: String?,
    context: Context,
    selectedPlan: MutableState<Plan?>,
    paymentData: MutableState<PaymentResponse?>,
    isGeneratingPix: MutableState<Boolean>
) {
    try {
        val response = NetworkClient.instance.generatePix(
            deviceId = androidId ?: "",
            planId = selectedPlan.value!!.id
        )
        if (response.status == "success") {
            paymentData.value = response
        } else {
            Toast.makeText(context, response.message ?: "Erro ao gerar PIX", Toast.LENGTH_LONG).show()
        }
    } catch (e: CancellationException) {
        // Rethrowing cancellation lets the coroutine stop normally instead of showing the
        // connection-error toast when the caller's scope is cancelled.
        throw e
    } catch (_: Exception) {
        Toast.makeText(context, "Erro de conexão. Tente novamente.", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs after success, failure or cancellation alike, so the caller's loading flag is
        // always reset to false.
        isGeneratingPix.value = false
    }
}
