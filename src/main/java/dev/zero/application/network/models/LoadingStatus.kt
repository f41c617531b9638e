/*
 * Three media loading states, which Media stores by name in loadingStatusName.
 */
package dev.zero.application.network.models

enum class LoadingStatus {
    NONE,
    LOADING,
    LOADED
}
