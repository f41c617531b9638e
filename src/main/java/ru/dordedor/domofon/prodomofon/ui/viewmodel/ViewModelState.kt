/*
 * Open base class with no members, for subclasses to extend.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

open class ViewModelState
