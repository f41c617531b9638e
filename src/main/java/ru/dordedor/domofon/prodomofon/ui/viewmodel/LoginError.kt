/*
 * Request error for login failures, passing its code to RequestError.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

class LoginError(code: Int) : RequestError(code)
