/* Stand-in for BlurView (eightbitlab.com.blurview), not the real library: a frame that keeps the
 * blur settings but draws its children unblurred (the real one renders the blurred background). */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private ViewGroup root;
    private float radius;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView) {
        root = rootView;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = radius;
        return this;
    }
}
