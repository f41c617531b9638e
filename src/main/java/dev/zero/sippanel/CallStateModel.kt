/*
 * Process-wide holder of one call-state listener. changeCallState records the new state and calls
 * callStateChanged, but only while a listener is set; with no listener the call does nothing.
 */
package dev.zero.sippanel

object CallStateModel {
    private var state = false
    var listener: OnCallStateListener? = null
        private set

    fun setListener(listener: OnCallStateListener?) {
        CallStateModel.listener = listener
    }

    fun changeCallState(state: Boolean) {
        CallStateModel.listener?.apply {
            CallStateModel.state = state
            notifyStateChange()
        }
    }

    private fun notifyStateChange() = listener?.callStateChanged()

    interface OnCallStateListener {
        fun callStateChanged()
    }

}
