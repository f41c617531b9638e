/*
 * Marker type that bounds which views a BasePresenter can attach; it declares no members.
 */
package dev.zero.sippanel.presentation

interface BaseView {
}
