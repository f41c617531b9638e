/*
 * Hides a floating view while a RecyclerView scrolls toward its end and brings it back when
 * scrolling toward its start. DEFAULT uses the FloatingActionButton hide/show, or an alpha fade
 * for other views. TRANSITION slides the view down by its height plus a margin and back up again.
 * A weak set records which views are currently slid away, so repeated scroll events in one
 * direction move a view only once.
 */
package dev.zero.io;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.zero.application.Utils;

public class FabHider {

    /**
     * The bound views currently hidden by a TRANSITION hide, each on its own, so several such views
     * move independently.
     */
    private static final Set<View> hiddenViews =
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public enum AnimationType{
        /** Плавное исчезающее.*/
        DEFAULT,
        /** Анимированное скрывание с переносом на нужную длинну. Подходит к FloatingButton*/
        TRANSITION
    }


    /**
     * Adds a new scroll listener on every call and never removes it, so binding the same pair
     * twice doubles the calls. The guards in the transition methods keep a view from moving twice.
     */
    public static void bindWithRecyclerView(RecyclerView rv, View floatingView, AnimationType animation){
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy < 0 means content moved back toward the start, which shows the view. dy > 0
                // hides it. dy == 0 changes nothing.
                if (dy < 0) {
                    onScrolledUp(floatingView, animation);
                } else if (dy > 0) {
                    onScrolledDown(floatingView, animation);
                }
            }
        });
    }

    public static void onScrolledUp(View floatingView, AnimationType animation) {
        // animation is compared with equals, so a null AnimationType throws NullPointerException
        // here.
        if (animation.equals(AnimationType.DEFAULT)){
            if (floatingView instanceof FloatingActionButton){
                ((FloatingActionButton) floatingView).show();
            } else {
                // Only alpha changes, so the view keeps its layout space and visibility.
                // ViewPropertyAnimator starts on its own without start().
                floatingView.animate()
                        .alpha(1.0f)
                        .setDuration(300)
                        .setInterpolator(new LinearOutSlowInInterpolator());
            }
        } else if (animation.equals(AnimationType.TRANSITION)){
            // Showing goes through the guard, so a view that was never slid away does not move.
            showWithTransition(floatingView);
        }
    }

    public static void onScrolledDown(View floatingView, AnimationType animation) {
        if (animation.equals(AnimationType.DEFAULT)){
            if (floatingView instanceof FloatingActionButton){
                ((FloatingActionButton) floatingView).hide();
            } else {
                floatingView.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .setInterpolator(new LinearOutSlowInInterpolator());
            }
        } else if (animation.equals(AnimationType.TRANSITION)){
            hideWithTransition(floatingView);
        }
    }

    /**
     * The hiddenViews guard stops repeated down-scrolls from pushing the view further. The offset is the
     * height plus Utils.dpToPx(20), e.g. 150 px + 60 px = 210 px.
     */
    public static void hideWithTransition(View floatingView){
        // add() returns false when the view is already in the set, which makes the hide a no-op.
        if (hiddenViews.add(floatingView)){
            Log.d("LOG_", "onScrolledDown Top " + floatingView.getTop());
            Log.d("LOG_", "onScrolledDown Bottom " + floatingView.getBottom());
            int val = floatingView.getHeight() + Utils.dpToPx(20);
            // translationYBy is relative to the current translation, which is why the set must
            // keep hide and show paired.
            floatingView.animate().translationYBy(val).setDuration(300).start();
        }
    }

    public static void showWithTransition(View floatingView){
        // remove() returns true only for a view hidden by hideWithTransition. A first upward
        // scroll, or a repeated one, leaves the view in place.
        if (hiddenViews.remove(floatingView)){
            Log.d("LOG_", "onScrolledUp Top " + floatingView.getTop());
            Log.d("LOG_", "onScrolledUp Bottom " + floatingView.getBottom());
            int val = floatingView.getHeight() + Utils.dpToPx(20);
            // Moves up by the same computed amount, e.g. -210 px to undo a 210 px hide.
            floatingView.animate().translationYBy(-1*val).setDuration(300).start();
        }
    }


}
