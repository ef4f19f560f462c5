/*
 * Holds the outcome of each repository call, either the data or an error message with an optional
 * HTTP status.
 */
package dev.raltazo.app.data.repository

/** Resultado de cada llamada del repositorio: nunca una excepción. */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()

    /** code is the HTTP status when the server answered, null otherwise. */
    data class Error(val message: String, val code: Int? = null) : ApiResult<Nothing>()
}
