/*
 * Manages a Bluetooth reader connection for the activity passed to the constructor; it only
 * handles connecting and registers no data listener. inicializar checks availability, asks to
 * enable Bluetooth when it is off, or else starts the service and calls conectarLeitor.
 * activityResut feeds the picker and enable results back in. A successful connection saves the
 * address to the configuration, and both a disconnection and a failed connection offer the user a
 * retry that calls conectarLeitor again.
 */
package br.com.dravotec.wms2.beans;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;

import br.com.dravotec.wms2.MainActivity;
import br.com.dravotec.wms2.validacoes.f;

@SuppressWarnings("unused")
public class BluetoothScanner2 extends BluetoothSPP implements BluetoothSPP.BluetoothConnectionListener {

	static private BluetoothScanner2 instance;

	private Activity activity;
	private boolean isFinishing = false;
	private int tentativasConexao;

	/**
	 * The listener is registered here, so every instance reports connection events from the start.
	 */
	public BluetoothScanner2(Activity activity) {
		super(activity);
		this.activity = activity;
		setBluetoothConnectionListener(this);
	}

	public void inicializar() {

		if (!isBluetoothAvailable()) {
			f.exibeAlertaObrigatorio(activity,"Favor liberar permissão para uso do Bluetooh",new Runnable() {
				@Override
				public void run() {
					Intent toHome = new Intent(App.getInstance().getApplicationContext(), MainActivity.class);
					toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getInstance().getApplicationContext().startActivity(toHome);
				}
			});
		} else {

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
		}
	}

	/**
	 * Uses the saved address when there is one. Otherwise it opens DeviceList on every call,
	 * because this class has no flag to guard against repeated launches.
	 */
	public void conectarLeitor(){
		if (!isConnected() && !isConnecting()) {
			String globalAddress = Global.getGlobal().getConfiguracao().getSCANNER();
			if ((globalAddress != null) && (!globalAddress.isEmpty())) {
				connect(globalAddress);
			} else {
				Intent intent = new Intent(activity, DeviceList.class);
				activity.startActivityForResult(intent, BluetoothState.REQUEST_CONNECT_DEVICE);
			}
		}
	}

	/**
	 * Enabling Bluetooth only calls inicializar again, which starts the service itself when it is
	 * not available.
	 */
	public void activityResut(int requestCode, int resultCode, Intent data) {
		if (requestCode == BluetoothState.REQUEST_CONNECT_DEVICE) {
			if (resultCode == Activity.RESULT_OK)
				connect(data);
		} else if (requestCode == BluetoothState.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				inicializar();
			}
		}
	}

	@Override
	public void onDeviceConnected(String name, String address) {
		Global.getGlobal().getConfiguracao().setSCANNER(address);
		Global.getGlobal().getConfiguracao().salvar();
		tentativasConexao = 0;
	}

	/**
	 * Offers to reconnect after each disconnect unless isFinishing is set.
	 */
	@Override
	public void onDeviceDisconnected() {
		if (!isFinishing) {
			f.exibeAlertaConfirmacao(
					activity,
					"Leitor desconectado",
					new Runnable() {
						@Override
						public void run() {
							conectarLeitor();
						}
					},
					null,
					"Conectar Novamente",
					"Ignorar"
			);
		}
	}

	@Override
	public void onDeviceConnectionFailed() {
		if (!isFinishing) {
			f.exibeAlertaConfirmacao(
					activity,
					"Falha ao realizar conexão com o Leitor",
					new Runnable() {
						@Override
						public void run() {
							conectarLeitor();
						}
					},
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
}
