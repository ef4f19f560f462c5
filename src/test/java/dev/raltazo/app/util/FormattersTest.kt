package dev.raltazo.app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class FormattersTest {
    @Test fun dateReadsTimestampsAndDatesAndKeepsWhatItCannotRead() {
        assertEquals("14 mar 2025", Formatters.date("2025-03-14 10:00:00"))
        assertEquals("14 mar 2025", Formatters.date("2025-03-14T10:00:00.000000Z"))
        assertEquals("2 dic 2026", Formatters.date("2026-12-02"))
        assertEquals("—", Formatters.date(" "))
        assertEquals("mañana", Formatters.date("mañana"))
    }
}
