// STAND-IN for the Bluetooth serial library (app.akexorcist.bluetotohspp.library): no radio is used.
// Bluetooth counts as available and on; it finds no paired device, so a connection fails, unless a
// test gives it one (setDispositivoPareado). A read that a test feeds (receberLeitura) goes to the
// data listener of every connected instance, as a line read from the reader would.
package app.akexorcist.bluetotohspp.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BluetoothSPP {

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);
        void onDeviceDisconnected();
        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    // the paired device a test gave (null: none)
    private static String nomePareado;
    private static String enderecoPareado;
    private static final List<WeakReference<BluetoothSPP>> instancias = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothConnectionListener connectionListener;
    private OnDataReceivedListener dataListener;
    private boolean servicoDisponivel = false;
    private int estado = BluetoothState.STATE_NULL;
    private String enderecoAutoConnect;

    public BluetoothSPP(Context context) {
        synchronized (instancias) {
            instancias.add(new WeakReference<>(this));
        }
    }

    // ---- test hooks ----

    /** Gives the stand-in one paired device (address null: no paired device again). */
    public static void setDispositivoPareado(String nome, String endereco) {
        nomePareado = nome;
        enderecoPareado = endereco;
    }

    public static String getNomeDispositivoPareado() {
        return nomePareado;
    }

    public static String getEnderecoDispositivoPareado() {
        return enderecoPareado;
    }

    /**
     * Feeds a read (one line from the reader) to the data listener of every connected instance.
     * On the main thread it is handed over at once, otherwise posted to the main looper.
     * Returns whether a connected instance with a data listener was there to take it.
     */
    public static boolean receberLeitura(final String leitura) {
        boolean entregue = false;
        List<BluetoothSPP> lista = new ArrayList<>();
        synchronized (instancias) {
            for (WeakReference<BluetoothSPP> r : instancias)
                if (r.get() != null) lista.add(r.get());
        }
        for (final BluetoothSPP spp : lista) {
            if (spp.estado == BluetoothState.STATE_CONNECTED && spp.dataListener != null) {
                entregue = true;
                spp.executar(() -> spp.dataListener.onDataReceived(leitura.getBytes(), leitura));
            }
        }
        return entregue;
    }

    // ---- library members the app calls ----

    public boolean isBluetoothAvailable() {
        // Fixed true here, unlike the library, which returns false when the device has no
        // Bluetooth adapter.
        return true;
    }

    public boolean isBluetoothEnabled() {
        // Fixed true here, whereas the library reports whether the Bluetooth adapter is switched
        // on.
        return true;
    }

    public boolean isServiceAvailable() {
        return servicoDisponivel;
    }

    public void setupService() {
        servicoDisponivel = true;
        if (estado == BluetoothState.STATE_NULL)
            estado = BluetoothState.STATE_NONE;
    }

    public void startService(boolean isAndroid) {
        // isAndroid is ignored here, while the library uses it to pick the serial UUID for an
        // Android peer or any other peer.
        servicoDisponivel = true;
        estado = BluetoothState.STATE_LISTEN;
    }

    public void stopService() {
        boolean estavaConectado = estado == BluetoothState.STATE_CONNECTED;
        servicoDisponivel = false;
        estado = BluetoothState.STATE_NONE;
        if (estavaConectado && connectionListener != null)
            connectionListener.onDeviceDisconnected();
    }

    public int getServiceState() {
        return estado;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        this.dataListener = listener;
    }

    public void connect(Intent data) {
        connect(data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS));
    }

    /** Succeeds only for the paired device a test gave; the outcome comes on the main looper. */
    public void connect(final String address) {
        estado = BluetoothState.STATE_CONNECTING;
        handler.post(() -> {
            if (address != null && address.equals(enderecoPareado)) {
                estado = BluetoothState.STATE_CONNECTED;
                if (connectionListener != null)
                    connectionListener.onDeviceConnected(nomePareado, address);
            } else {
                estado = BluetoothState.STATE_NONE;
                if (connectionListener != null)
                    connectionListener.onDeviceConnectionFailed();
            }
        });
    }

    /** Remembers the address to reconnect to; the stand-in has no dropped links to recover. */
    public void autoConnect(String address) {
        // The value is only stored and never read, so no connection is attempted, unlike the
        // library's autoConnect, which starts connecting by itself.
        enderecoAutoConnect = address;
    }

    public void disconnect() {
        if (estado == BluetoothState.STATE_CONNECTED) {
            estado = BluetoothState.STATE_NONE;
            if (connectionListener != null)
                connectionListener.onDeviceDisconnected();
        }
    }

    private void executar(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }
}
