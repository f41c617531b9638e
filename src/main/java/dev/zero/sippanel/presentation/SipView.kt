/*
 * Callbacks through which SipPresenter reports call results and the end of a call to the screen.
 */
package dev.zero.sippanel.presentation

interface SipView : BaseView {
    fun finishActivity()

    fun justStopCall()

    fun showAcceptCallFailure()

    fun showOpenDoorFailure()

    fun onOpenDoorSilentSuccess()
}
