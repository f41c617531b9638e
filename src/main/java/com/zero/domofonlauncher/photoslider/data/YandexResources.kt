/*
 * Picks the first size's url, or "" when there is none.
 */
package com.zero.domofonlauncher.photoslider.data

fun ArrayList<Sizes>.getImageUrl() = if (this.isNotEmpty()) this[0].url ?: "" else ""
