/*
 * Carries the result of a device connection attempt: whether it succeeded, the role assigned, and
 * whether a failure came from a timeout.
 */
package com.torrono.gamepad.event;

public class DeviceConnectEvent {
    public boolean success;
    public int role;
    public boolean isTimeout;

    public DeviceConnectEvent(boolean success, int role, boolean isTimeout) {
        this.success = success;
        this.role = role;
        this.isTimeout = isTimeout;
    }

    /**
     * Failure events always carry role 0; success events always report isTimeout as false.
     */
    public static DeviceConnectEvent createFailedEvent(boolean isTimeout) {
        return new DeviceConnectEvent(false, 0, isTimeout);
    }

    public static DeviceConnectEvent createSuccessEvent(int role) {
        return new DeviceConnectEvent(true, role, false);
    }

    @Override
    public String toString() {
        return "DeviceConnectEvent{" +
                "role=" + role +
                ", success=" + success +
                ", isTimeout=" + isTimeout +
                '}';
    }
}
