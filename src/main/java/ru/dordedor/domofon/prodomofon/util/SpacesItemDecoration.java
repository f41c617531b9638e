package ru.dordedor.domofon.prodomofon.util;

import dev.zero.application.opendoor.opendoordialog.OpenDoorSpaceItemDecoration;

/**
 * The app's name for the shared list spacing: spacePx pixels below every item and above the
 * first.
 */
public class SpacesItemDecoration extends OpenDoorSpaceItemDecoration {

    public SpacesItemDecoration(int spacePx) {
        super(spacePx);
    }
}
