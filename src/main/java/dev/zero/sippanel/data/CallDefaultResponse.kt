/*
 * Holds the success flag that Gson decodes from a call endpoint's response.
 */
package dev.zero.sippanel.data

data class CallDefaultResponse(val success: Boolean)
