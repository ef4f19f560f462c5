/*
 * Turns drag gestures into signature strokes: points collect in currentStroke while the finger
 * moves, and a finished drag appends that list to strokes.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectStrokeGestures(
    currentStroke: MutableState<List<Offset>>,
    strokes: SnapshotStateList<List<Offset>>,
) {
    // A cancelled drag drops its points without saving a stroke, and each drag change is consumed
    // so parent gesture handlers do not also receive it.
    detectDragGestures(
        onDragStart = { currentStroke.value = listOf(it) },
        onDragEnd = {
            if (currentStroke.value.isNotEmpty()) strokes.add(currentStroke.value)
            currentStroke.value = emptyList()
        },
        onDragCancel = { currentStroke.value = emptyList() },
        onDrag = { change, _ ->
            change.consume()
            currentStroke.value = currentStroke.value + change.position
        },
    )
}
