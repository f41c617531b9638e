package ru.dordedor.domofon.prodomofon.ui.viewmodel

/**
 * Holds the RequestError given at construction. It cannot be replaced later.
 */
open class ErrorState(private val error: RequestError) : ViewModelState() {

    fun getError(): RequestError {
        return error
    }
}
