/*
 * Progress state for list loading, passing the progress flag through.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class ListProgressState(progress: Boolean) : ProgressState(progress)
