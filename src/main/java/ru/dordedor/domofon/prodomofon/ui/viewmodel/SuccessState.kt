package ru.dordedor.domofon.prodomofon.ui.viewmodel

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ShareImageViewModel.ViewModelState

/**
 * Carries a result of any type through the same state channel.
 */
open class SuccessState<T>(val result: T) : ViewModelState()
