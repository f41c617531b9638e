/*
 * Network request error, whose message-only constructor sets the code to -1.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

class NetworkError(code: Int) : RequestError(code) {
    constructor(errorMessage: String) : this(-1) {
        setErrorMessage(errorMessage)
    }
}
