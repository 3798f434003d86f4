/*
 * Lists the panel's plans as focusable entries, lets the user mark one, and asks
 * generatePixPayment for a PIX code for that plan and this device. All screen state lives in
 * remembered holders inside setContent: the plan list, the chosen plan, the payment answer and a
 * busy flag, plus focus requesters for the first plan, the generate button and the confirm button.
 * The plans load once on first composition. When paymentData holds an answer, its code and a
 * confirm entry that closes the screen are shown.
 */
package com.ixrebex.onelauncher

import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import com.ixrebex.onelauncher.data.api.NetworkClient
import com.ixrebex.onelauncher.data.api.PaymentResponse
import com.ixrebex.onelauncher.data.api.Plan
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Plans from the panel; the chosen one is paid with a PIX code that the panel generates for this device. */
class PlansActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This value may be null and is passed as is to generatePixPayment.
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        setContent {
            val metrics = DraftMetrics(LocalConfiguration.current.screenWidthDp.toFloat())
            val plans = remember { mutableStateOf(emptyList<Plan>()) }
            val selectedPlan = remember { mutableStateOf<Plan?>(null) }
            val paymentData = remember { mutableStateOf<PaymentResponse?>(null) }
            val isGeneratingPix = remember { mutableStateOf(false) }
            val planFocusRequester = remember { FocusRequester() }
            val pixButtonRequester = remember { FocusRequester() }
            val confirmButtonRequester = remember { FocusRequester() }
            val scope = rememberCoroutineScope()
            // Keyed on Unit, so the plans load once and not on every recomposition. On failure the
            // list stays empty and a toast is the only report.
            LaunchedEffect(Unit) {
                try {
                    plans.value = NetworkClient.instance.getPlans()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    Toast.makeText(this@PlansActivity, "Erro de conexão. Tente novamente.", Toast.LENGTH_SHORT).show()
                }
            }
            Column(
                Modifier.fillMaxSize().background(Color(0xFF06131B)).padding(metrics.dp(60f)),
                verticalArrangement = Arrangement.spacedBy(metrics.dp(20f))
            ) {
                Text("PLANOS", color = Color.White, fontSize = metrics.sp(40f))
                plans.value.forEachIndexed { index, plan ->
                    val marker = if (selectedPlan.value == plan) "● " else ""
                    MenuEntry(
                        "$marker${plan.name} - ${plan.price}",
                        metrics,
                        if (index == 0) Modifier.focusRequester(planFocusRequester) else Modifier
                    ) {
                        selectedPlan.value = plan
                        // Choosing a plan hands the generate button's requester to
                        // requestPixButtonFocus.
                        scope.launch { requestPixButtonFocus(pixButtonRequester) }
                    }
                    // Keyed on plan, so the effect restarts only when the plan at this position
                    // changes. It gets the index and the first entry's requester.
                    LaunchedEffect(plan) { requestPlanFocus(index, planFocusRequester) }
                }
                MenuEntry(
                    if (isGeneratingPix.value) "GERANDO PIX..." else "GERAR PIX",
                    metrics,
                    Modifier.focusRequester(pixButtonRequester)
                ) {
                    // The busy flag is set before the coroutine starts, so a quick second click is
                    // ignored. The holder is passed on to generatePixPayment.
                    if (!isGeneratingPix.value) {
                        isGeneratingPix.value = true
                        scope.launch {
                            generatePixPayment(androidId, this@PlansActivity, selectedPlan, paymentData, isGeneratingPix)
                        }
                    }
                }
                // pixCode may be null, and the line then shows only the label.
                paymentData.value?.let { payment ->
                    Text("PIX COPIA E COLA: " + (payment.pixCode ?: ""), color = Color.White, fontSize = metrics.sp(28f))
                    // CONFIRMAR only closes the activity and sends nothing to the panel.
                    MenuEntry("CONFIRMAR", metrics, Modifier.focusRequester(confirmButtonRequester)) { finish() }
                    // Keyed on payment, so a focus request is made again for each new answer.
                    LaunchedEffect(payment) { requestConfirmButtonFocus(confirmButtonRequester) }
                }
            }
        }
    }
}
