/*
 * Field-by-field copies that build new, unmanaged Realm objects. Media is copied value by value,
 * and a CallHistory copy clones its photo and video. The faces list is shared by reference, and
 * device is not assigned, so the copy keeps the constructor default.
 */
package dev.zero.application.network.models

fun Media.clone(): Media {
    val media = Media()
    media.name = this.name
    media.url = this.url
    media.loadingStatus = this.loadingStatus
    media.path = this.path
    media.thumb = this.thumb
    media.thumbPath = this.thumbPath
    return media
}

fun CallHistory.clone(): CallHistory {
    val history = CallHistory()
    history.callID = this.callID
    history.contract = this.contract
    history.sip = this.sip
    history.panel = this.panel
    history.address = this.address
    history.photo = this.photo?.clone()
    history.video = this.video?.clone()
    // The copy and the source share this same list, so changing it through one also changes it
    // through the other.
    history.faces = this.faces
    history.accepted = this.accepted
    history.removed = this.removed
    history.created = this.created
    // This goes through the setter, which stores the enum name. The getter on the source throws if
    // its name is invalid.
    history.facesLoadingStatus = this.facesLoadingStatus
    return history
}
