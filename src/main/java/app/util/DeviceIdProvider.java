/*
 * Reads the wlan0 interface's hardware address as colon-separated lowercase hex, falling back to a
 * random UUID when the interface, its address or the lookup fails.
 */
package app.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;

/**
 * Last source of the device code: the Wi-Fi MAC address, else a new random id.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x prints a negative byte as its unsigned value, so 0xAB gives "ab"; the
                    // colon goes before every byte but the first.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // A new UUID on each call, so the fallback id differs between calls.
        return UUID.randomUUID().toString();
    }
}
