package com.zero.domofonlauncher.service

/**
 * Commands for EndlessService; the name travels as the intent action.
 */
enum class Actions {
    START,
    STOP
}
