/*
 * Keeps one app-wide Bluetooth serial link to a barcode reader and passes each received message to
 * the current activity's IOnReadBarcode.onRead. setActivity must be called before inicializar,
 * because alerts and startActivityForResult go through that activity. inicializar either asks the
 * user to enable Bluetooth, whose result comes back through activityResut and runs inicializar
 * again, or starts the service and calls conectarLeitor. A connected address is saved in the
 * configuration and reused on later connects.
 */
package br.com.dravotec.wms2.beans;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;

import br.com.dravotec.wms2.MainActivity;
import br.com.dravotec.wms2.validacoes.f;

@SuppressWarnings("unused")
public class BluetoothScanner extends BluetoothSPP implements BluetoothSPP.BluetoothConnectionListener, BluetoothSPP.OnDataReceivedListener {

	/**
	 * Singleton built on the application context, so it is not tied to any one activity.
	 */
	static private BluetoothScanner instance;

	private Activity activity;
	private boolean isFinishing = false;
	private boolean isPaused = false;
	/**
	 * Stops conectarLeitor from opening the DeviceList picker more than once; this class never
	 * sets it back to false.
	 */
	public boolean iniciouConnectActivity = false;

	private BluetoothScanner() {
		super(App.getInstance().getApplicationContext());
	}

	public static BluetoothScanner getInstance() {
		if (BluetoothScanner.instance == null) {
			BluetoothScanner.instance = new BluetoothScanner();
		}
		return BluetoothScanner.instance;
	}

	public void setActivity(AppCompatActivity activity) {
		this.activity = activity;
	}

	public void inicializar() {
		// A setting of "n" skips everything, including registering the listeners.
		if (Global.getGlobal().getConfiguracao().getCONEXAO_BLUETOOTH().equals("n")){
			return;
		}
		setBluetoothConnectionListener(this);
		setOnDataReceivedListener(this);

		if (!isBluetoothAvailable()) {
			f.exibeAlertaObrigatorio(activity,"Favor liberar permissão para uso do Bluetooh",()->{
				Intent toHome = new Intent(App.getInstance().getApplicationContext(), MainActivity.class);
				toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getInstance().getApplicationContext().startActivity(toHome);
			});
		} else {
			// The current activity must implement IOnReadBarcode; otherwise a RuntimeException is
			// thrown.
			if (activity instanceof IOnReadBarcode) {

				if (!isBluetoothEnabled()) {
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					activity.startActivityForResult(intent, BluetoothState.REQUEST_ENABLE_BT);
				} else {
					if (!isServiceAvailable()) {
						setupService();
						startService(BluetoothState.DEVICE_OTHER);
					}
					conectarLeitor();
				}
			} else {
				throw new RuntimeException(activity.toString()
						+ " must implement IReadBarcode");
			}
		}
	}

	public void conectarLeitor(){
		if (!isConnected() && !isConnecting()) {
			String address = Global.getGlobal().getConfiguracao().getSCANNER();
			if ((address != null) && (!address.isEmpty())) {
				connect(address);
			} else {
				if (!iniciouConnectActivity){
					Intent intent = new Intent(activity, DeviceList.class);
					activity.startActivityForResult(intent, BluetoothState.REQUEST_CONNECT_DEVICE);
					iniciouConnectActivity = true;
				}
			}
		}
	}

	/**
	 * Handles the results of the two requests started here. A picked device is connected. Enabling
	 * Bluetooth starts the service and calls inicializar again, which then reaches conectarLeitor.
	 */
	public void activityResut(int requestCode, int resultCode, Intent data) {
		if (requestCode == BluetoothState.REQUEST_CONNECT_DEVICE) {
			if (resultCode == Activity.RESULT_OK)
				connect(data);
		} else if (requestCode == BluetoothState.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				setupService();
				startService(BluetoothState.DEVICE_OTHER);
				inicializar();
			}
		}
	}

	/**
	 * Saves the address so that conectarLeitor connects straight to it next time, and turns on the
	 * library's auto-connect for it.
	 */
	@Override
	public void onDeviceConnected(String name, String address) {
		Global.getGlobal().getConfiguracao().setSCANNER(address);
		Global.getGlobal().getConfiguracao().salvar();
		f.exibeAlerta(activity, "Leitor conectado");
		autoConnect(address);
	}

	@Override
	public void onDeviceDisconnected() {
	}

	@Override
	public void onDeviceConnectionFailed() {
		// Offers a retry through conectarLeitor unless isFinishing is set.
		if (!isFinishing) {
			f.exibeAlertaConfirmacao(
					activity,
					"Falha ao realizar conexão com o Leitor",
					this::conectarLeitor,
					null,
					"Tentar Novamente",
					"Ignorar"
			);
		}
	}

	public boolean isConnected(){
		return getServiceState() == BluetoothState.STATE_CONNECTED;
	}

	public boolean isConnecting(){
		return getServiceState() == BluetoothState.STATE_CONNECTING;
	}

	@Override
	public void onDataReceived(byte[] data, String message) {
		if (activity instanceof IOnReadBarcode) {
			((IOnReadBarcode) activity).onRead(message);
		}
	}

	/**
	 * Sets isPaused and stops the serial service.
	 */
	public void pausarServico() {
		isPaused = true;
		stopService();
	}

	public void desconectar() {
		disconnect();
	}
}
