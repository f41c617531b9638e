/*
 * View model state carrying the RequestError that describes a failure.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class ErrorState(val error: RequestError) : ViewModelState()
