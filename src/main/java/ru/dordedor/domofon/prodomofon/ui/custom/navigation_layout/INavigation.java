/*
 * Receives long-press, row-click and icon-click events for navigation entries, each identified by
 * an int position.
 */
package ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout;

public interface INavigation {
    void onLongClick(int position);

    void onViewClick(int position);

    void onIconClick(int position);
}
