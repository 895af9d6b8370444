/*
 * Reads the hardware addresses of the network interfaces and returns one as upper-case
 * colon-separated hex.
 */
package com.lanvelor.util;

import java.net.NetworkInterface;
import java.util.Collections;

/** The device MAC address (wired first, then wireless, then any other), "02:00:00:00:00:00" when none is readable. */
public class MacAddressUtil {

    public static String getMacAddress() {
        try {
            String found = null;
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only 6-byte addresses are kept; interfaces without a readable address are
                // skipped.
                if (mac == null || mac.length != 6) continue;
                StringBuilder text = new StringBuilder();
                // Each byte prints as two upper-case hex digits, e.g. 0x0A gives "0A".
                for (byte b : mac) text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b));
                // An "eth" interface wins at once; a "wlan" one replaces any earlier pick, and
                // otherwise the first address seen is kept.
                if (nif.getName().startsWith("eth")) return text.toString();
                if (found == null || nif.getName().startsWith("wlan")) found = text.toString();
            }
            if (found != null) return found;
        } catch (Exception ignored) {
        }
        // Also returned when listing the interfaces throws.
        return "02:00:00:00:00:00";
    }
}
