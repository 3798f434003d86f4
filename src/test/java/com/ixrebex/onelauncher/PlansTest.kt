/*
 * Runs two tests of the plan screen against the panel stub. The first opens PlansActivity from the
 * home and checks the plan list and focus. It then presses GERAR PIX with no plan chosen, picks
 * the annual plan and checks the code the stub builds from plan id and device id. The second calls
 * generatePixPayment directly with a plan unknown to the stub, and expects the stub's message as a
 * toast and both state holders reset.
 */
package com.ixrebex.onelauncher

import androidx.compose.runtime.mutableStateOf
import com.ixrebex.onelauncher.data.api.PaymentResponse
import com.ixrebex.onelauncher.data.api.Plan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlansTest {
    @Test
    fun choosingAPlanAndGeneratingPixShowsTheCodeFromThePanel() {
        TestDevice.setUp()
        val home = TestDevice.startHome()
        val plans = TestDevice.open(home, "PLANOS", PlansActivity::class.java)
        TestDevice.waitUntil("the plans") { "Anual - R$ 299,90" in TestDevice.texts(plans) }
        // Before any choice, focus is expected on the monthly plan.
        assertEquals("Mensal - R$ 29,90", TestDevice.focusedText(plans))

        TestDevice.click(plans, "GERAR PIX")
        // With no plan selected, the generic connection-error toast is expected, and the button
        // stays on screen.
        TestDevice.waitUntil("the toast for no plan") { ShadowToast.getTextOfLatestToast() == "Erro de conexão. Tente novamente." }
        assertTrue("GERAR PIX" in TestDevice.texts(plans))

        TestDevice.click(plans, "Anual - R$ 299,90")
        TestDevice.pump(2)
        // Choosing a plan is expected to move focus to the button, so the remote's next OK
        // generates the code.
        assertEquals("GERAR PIX", TestDevice.focusedText(plans))
        TestDevice.click(plans, "GERAR PIX")
        // The stub answers "PIX-PLANO-<plan>-<device>", so plan 2 with the device id from setUp
        // gives this code.
        TestDevice.waitUntil("the PIX code") { "PIX COPIA E COLA: PIX-PLANO-2-tv-sala-01" in TestDevice.texts(plans) }
        TestDevice.pump(2)
        assertEquals("CONFIRMAR", TestDevice.focusedText(plans))
        TestDevice.click(plans, "CONFIRMAR")
        assertTrue(plans.isFinishing)
    }

    @Test
    fun aPlanThePanelDoesNotKnowShowsThePanelsMessage() {
        TestDevice.setUp()
        val paymentData = mutableStateOf<PaymentResponse?>(null)
        // It starts true so the final assertion shows generatePixPayment cleared it on an error
        // answer.
        val isGeneratingPix = mutableStateOf(true)
        runBlocking {
            // For a plan id that plans.json does not list, the stub answers status error with
            // "Plano não encontrado", the toast expected below.
            generatePixPayment("tv-sala-01", RuntimeEnvironment.getApplication(), mutableStateOf(Plan(99, "Antigo", "R$ 1,00")), paymentData, isGeneratingPix)
        }
        assertEquals("Plano não encontrado", ShadowToast.getTextOfLatestToast())
        assertNull(paymentData.value)
        assertFalse(isGeneratingPix.value)
    }
}
