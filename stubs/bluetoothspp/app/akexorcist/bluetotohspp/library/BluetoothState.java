// STAND-IN for the Bluetooth serial library (app.akexorcist.bluetotohspp.library), which drives a
// real device: only the constants that the app reads.
package app.akexorcist.bluetotohspp.library;

/**
 * Lacks the library's handler message constants, such as MESSAGE_STATE_CHANGE.
 */
public class BluetoothState {
    public static final int STATE_NULL = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final boolean DEVICE_ANDROID = true;
    public static final boolean DEVICE_OTHER = false;

    public static final int REQUEST_CONNECT_DEVICE = 384;
    public static final int REQUEST_ENABLE_BT = 385;

    /** Extra of DeviceList's result: the chosen device's address. */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
