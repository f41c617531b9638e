/*
 * Progress state for dialog-style loading, passing the progress flag through.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class DialogProgressState(progress: Boolean) : ProgressState(progress)
