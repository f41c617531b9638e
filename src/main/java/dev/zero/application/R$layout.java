/*
 * Fixed int identifiers for five layout resources, among them a widget layout, a notification
 * layout and two list row layouts.
 */
package dev.zero.application;

public final class R$layout {
    public static final int activity_door_list_dialog = 2131558437;
    public static final int notification_open_door_layout = 2131558613;
    public static final int recycler_view_row_inner = 2131558628;
    public static final int text_row_item = 2131558643;
    public static final int widget_layout = 2131558649;
}
