/*
 * Carries session-expiry signals from the data layer to NavGraph as a hot flow of Unit events that
 * NavGraph collects to send the user to login.
 */
package dev.raltazo.app.data.auth

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Avisa a NavGraph de que la sesión ha caducado (401 con token). */
object AuthEventBus {
    private val _unauthorized = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val unauthorized: SharedFlow<Unit> = _unauthorized

    fun notifyUnauthorized() {
        _unauthorized.tryEmit(Unit)
    }
}
