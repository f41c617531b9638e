/*
 * Gson fills both flags, but answered is private, so callers can read only success.
 */
package dev.zero.sippanel.data

data class OpenDoorResponse(private val answered: Boolean, val success: Boolean)
