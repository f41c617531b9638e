package dev.zero.application.opendoor.opendoordialog;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts spacePx pixels of space below every item of a list, and above the first one.
 */
public class OpenDoorSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public OpenDoorSpaceItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.bottom = spacePx;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacePx;
        }
    }
}
