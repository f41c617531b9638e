/*
 * Marks a ViewModelState with whether an operation is still running.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class ProgressState(val inProgress: Boolean): ViewModelState()
