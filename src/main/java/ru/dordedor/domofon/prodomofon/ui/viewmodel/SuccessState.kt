/*
 * Subclass of the package's ViewModelState that carries a result of type T.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class SuccessState<T>(val result: T) : ViewModelState()
