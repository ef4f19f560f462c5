/*
 * Checks pure contract rules without any screen: the tax id check from ContractDetailViewModel,
 * and the helpers that turn a contract status into a label and a badge tone.
 */
package dev.raltazo.app

import dev.raltazo.app.ui.components.BadgeTone
import dev.raltazo.app.ui.components.contractStatusLabel
import dev.raltazo.app.ui.components.contractStatusTone
import dev.raltazo.app.ui.screens.contracts.ContractDetailViewModel.Companion.isValidTaxId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ContractRulesTest {
    @Test fun aTaxIdIsEightToSixteenLettersDigitsOrDashesAfterSeparators() {
        // By these cases, dots and spaces are dropped before the length is counted, so the second
        // value counts 9 characters. The next cases refuse 7 characters, a slash and 17
        // characters.
        assertTrue(isValidTaxId("12.345.678-Z"))
        assertTrue(isValidTaxId(" b 1234567 4 "))
        assertFalse(isValidTaxId("1234567"))
        assertFalse(isValidTaxId("12345678Z/"))
        assertFalse(isValidTaxId("ES12345678901234Z"))
    }

    @Test fun statusLabelsAndTones() {
        assertEquals("Firmado" to BadgeTone.SUCCESS, contractStatusLabel("signed") to contractStatusTone("signed"))
        assertEquals("Pendiente de firma" to BadgeTone.WARNING, contractStatusLabel("pending_signature") to contractStatusTone("pending_signature"))
        assertEquals("Borrador" to BadgeTone.NEUTRAL, contractStatusLabel("draft") to contractStatusTone("draft"))
        assertEquals("Cancelado" to BadgeTone.DANGER, contractStatusLabel("cancelled") to contractStatusTone("cancelled"))
        // An unknown status comes back as its own text with the neutral tone, and null shows a
        // dash.
        assertEquals("archivado" to BadgeTone.NEUTRAL, contractStatusLabel("archivado") to contractStatusTone("archivado"))
        assertEquals("—", contractStatusLabel(null))
    }
}
