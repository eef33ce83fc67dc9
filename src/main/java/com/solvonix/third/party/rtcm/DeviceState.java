/*
 * Event carrying one device-state value, tagged with the DeviceState message type.
 */
package com.solvonix.third.party.rtcm;

public class DeviceState extends RTMEvent {
    public DeviceState(DeviceStateValue v) {
        super(RTMessageType.DeviceState);
        this.v = v;
    }

    public DeviceStateValue v;
}
