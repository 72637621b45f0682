/*
 * Store errors carrying an error code alongside the message and cause.
 */
package store

class StoreException(message: String, val code: StoreErrorCode, cause: Throwable?) : Exception(message, cause)

enum class StoreErrorCode { INVALID_ARGUMENT, NOT_FOUND }
