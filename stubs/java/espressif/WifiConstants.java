/*
 * Stand-in for the Espressif provisioning library's Wi-Fi constants: the device's station state and,
 * when it could not connect, the reason.
 */
package espressif;

public final class WifiConstants {
    public enum WifiStationState {
        Connected, Connecting, Disconnected, ConnectionFailed, UNRECOGNIZED
    }

    public enum WifiConnectFailedReason {
        AuthError, NetworkNotFound, UNRECOGNIZED
    }
}
