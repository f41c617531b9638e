/*
 * Groups Android manifest permission strings into named cases so that related permissions, such as
 * fine and coarse location, can be requested together. from maps a single permission string back
 * to its case.
 */
package ru.dordedor.domofon.prodomofon.permission

import android.Manifest

sealed class Permission(val permissions: Array<String>) {

    object Camera: Permission(arrayOf(Manifest.permission.CAMERA))

    object Notification: Permission(arrayOf(Manifest.permission.POST_NOTIFICATIONS))

    object Location: Permission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION))

    object ReadExternalStorage: Permission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))

    object ReadMediaImages: Permission(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))

    object Storage: Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE))

    companion object {

        /**
         * Either location string gives Location. READ_EXTERNAL_STORAGE is matched in the storage
         * branch, so it gives Storage rather than ReadExternalStorage. Any string not listed
         * throws IllegalArgumentException.
         */
        fun from(permission: String): Permission {
            return when (permission) {
                Manifest.permission.CAMERA -> Camera
                Manifest.permission.POST_NOTIFICATIONS -> Notification
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> Location
                Manifest.permission.READ_MEDIA_IMAGES -> ReadMediaImages
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> Storage
                else -> {
                    throw IllegalArgumentException("Unknown permission: $permission")
                }
            }
        }
    }
}
