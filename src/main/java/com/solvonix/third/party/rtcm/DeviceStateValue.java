/*
 * Holds one user's UUID with camera and mic flags.
 */
package com.solvonix.third.party.rtcm;

public class DeviceStateValue {
    public DeviceStateValue(String userUUID, boolean camera, boolean mic) {
        this.userUUID = userUUID;
        this.camera = camera;
        this.mic = mic;
    }

    private String userUUID;
    /**
     * Boxed although the constructor takes primitives. A setter may store null, and when Gson
     * builds this class without running the constructor, an absent camera or mic key also stays
     * null.
     */
    private Boolean camera;
    private Boolean mic;

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public Boolean getCamera() {
        return camera;
    }

    public void setCamera(Boolean camera) {
        this.camera = camera;
    }

    public Boolean getMic() {
        return mic;
    }

    public void setMic(Boolean mic) {
        this.mic = mic;
    }

}
