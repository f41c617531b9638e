/*
 * Empty abstract base for classes that listen to TextureView surface events.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive

import android.view.TextureView

abstract class VideoDecoderHandler() : TextureView.SurfaceTextureListener {
}
