/*
 * Small screen titled "Cadastro: " followed by the "titulo" intent extra. Calcular parses the two
 * number fields with 0 as the default and shows their sum, and Cancel closes the screen.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.validacoes.f;

public class PaginaFuncaoEstatica extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature runs here, ahead of setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_funcao_estatica);

        TextView tvTitulo = findViewById(R.id.tv_funcao_estatica_titulo);

        Button btnCalcular = findViewById(R.id.btn_funcao_estatica_calcular);
        Button btnCancel = findViewById(R.id.btn_funcao_estatica_cancel);

        tvTitulo.setText("Cadastro: " + (getIntent().getStringExtra("titulo")));

        btnCalcular.setOnClickListener( view -> {
            EditText etNumero1 = findViewById(R.id.et_funcao_estatica_numero_1);
            EditText etNumero2 = findViewById(R.id.et_funcao_estatica_numero2);
            TextView tvResultado = findViewById(R.id.tv_funcao_estatica_resultado);

            String valor1 = etNumero1.getText().toString();
            String valor2 = etNumero2.getText().toString();

            int NUM1 = f.parseIntDef(valor1, 0);
            int NUM2 = f.parseIntDef(valor2, 0);

            // The expression is evaluated left to right. The integers are added first and the sum
            // is then turned into text, so 7 and 5 show "12", not "75".
            tvResultado.setText(NUM1 + NUM2 + "");
        });

        btnCancel.setOnClickListener(view -> finish());

    }
}
