/*
 * Plain holder read by ExpandableListAdapter's child rows: name becomes the row text, drawableId
 * the image resource, and selected picks the colors and background. The fields stay null, 0 and
 * false until they are set.
 */
package ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout;

/**
 * One drawer row: title, icon and whether it is the selected one.
 */
public class NavigationData {
    private String name;
    private int drawableId;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
