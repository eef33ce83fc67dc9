package com.solvonix.third.party.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Keeps one overlay of the room open at a time: showing an area publishes its id, and the
 * activity closes the other areas when it sees it.
 */
public class RoomOverlayManager {
    public static final int AREA_ID_APPLIANCE = 1;
    public static final int AREA_ID_PAINT = 2;
    public static final int AREA_ID_OWNER_EXIT_DIALOG = 3;
    private static final int AREA_ID_NONE = 0;

    private final MutableLiveData<Integer> showId = new MutableLiveData<>(AREA_ID_NONE);

    public void setShown(int areaId, boolean shown) {
        if (shown) {
            showId.setValue(areaId);
        } else if (showId.getValue() != null && showId.getValue() == areaId) {
            showId.setValue(AREA_ID_NONE);
        }
    }

    public LiveData<Integer> observeShowId() {
        return showId;
    }
}
