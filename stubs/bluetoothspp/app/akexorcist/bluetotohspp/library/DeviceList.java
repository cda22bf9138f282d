// STAND-IN for the Bluetooth serial library's device picker (app.akexorcist.bluetotohspp.library):
// lists the paired device a test gave BluetoothSPP (or none); a tap returns its address as the
// result (BluetoothState.EXTRA_DEVICE_ADDRESS); back returns RESULT_CANCELED.
package app.akexorcist.bluetotohspp.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only the one device set on BluetoothSPP; the library's picker lists the adapter's paired
 * devices and can scan for new ones.
 */
public class DeviceList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Selecione o dispositivo");
        setResult(Activity.RESULT_CANCELED);

        final String endereco = BluetoothSPP.getEnderecoDispositivoPareado();
        if (endereco == null) {
            TextView tv = new TextView(this);
            tv.setText("Nenhum dispositivo pareado");
            setContentView(tv);
            return;
        }

        List<String> itens = new ArrayList<>();
        itens.add(BluetoothSPP.getNomeDispositivoPareado() + "\n" + endereco);
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, endereco);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        setContentView(lv);
    }
}
