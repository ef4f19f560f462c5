/*
 * Pins Formatters' output for dates, working time and file sizes.
 */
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

    @Test fun workDurationDropsLeftoverSeconds() {
        // 3725 s is 3600 s plus 125 s, so 1h 2m, and the 5 s left over are dropped. A negative
        // input gives 0h 0m.
        assertEquals("1h 2m", Formatters.workDuration(3725))
        assertEquals("0h 0m", Formatters.workDuration(-5))
    }

    @Test fun fileSizeUsesBinaryUnits() {
        // 1,572,864 is 1.5 × 1,048,576, shown with a decimal comma. 1536 B is 1.5 KB, shown as a
        // whole 2 KB.
        assertEquals("1,5 MB", Formatters.fileSize(1_572_864))
        assertEquals("2 KB", Formatters.fileSize(1536))
        assertEquals("512 B", Formatters.fileSize(512))
        assertEquals("—", Formatters.fileSize(0))
    }
}
