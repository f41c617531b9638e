/*
 * Abstract data binding for the main layout variant. It holds the drawer layout, the toolbar, the
 * main and navigation containers and the three floating action buttons as non-null final fields.
 * ActivityMainWithoutDrawerBindingImpl supplies them from its mapped view array. The constructor's
 * parameters come in alphabetical order, not in the order of the slots.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivityMainWithoutDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton fabCamera;

  @NonNull
  public final FloatingActionButton fabCodecs;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final FrameLayout navContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Each argument must come from its matching slot; fab, for example, comes from slot 6, not slot
   * 2.
   */
  protected ActivityMainWithoutDrawerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DrawerLayout drawerLayout, FloatingActionButton fab,
      FloatingActionButton fabCamera, FloatingActionButton fabCodecs, FrameLayout mainContainer,
      FrameLayout navContainer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.fabCamera = fabCamera;
    this.fabCodecs = fabCodecs;
    this.mainContainer = mainContainer;
    this.navContainer = navContainer;
    this.toolbar = toolbar;
  }
}
