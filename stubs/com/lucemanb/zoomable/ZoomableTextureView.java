/* Stand-in for lucemanb's ZoomableTextureView (not the real library): a plain TextureView, without zoom. */
package com.lucemanb.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {
    public ZoomableTextureView(Context context) { super(context); }

    public ZoomableTextureView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
