/*
 * Shows an on-screen numeric keypad and returns the typed text to the calling activity in the
 * "resultado" extra. onCreate binds the views and click handlers, then reads the optional "LABEL"
 * and "TIPO" extras. Each digit button appends to the display string, and the erase and point
 * buttons edit it. Confirm and back both end in the overridden finish. That method always reports
 * RESULT_OK and, for the decimal type, reformats the text to two decimals.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.dravotec.wms2.R;

import java.text.DecimalFormat;

public class PaginaTecladoNumerico extends Activity {

	/**
	 * Values expected in the "TIPO" extra. Any other non-empty value disables the point button, as
	 * the integer type does. It is still formatted as a decimal in finish, because finish only
	 * tests for the string and integer types.
	 */
	public static final String TIPO_STRING = "1";
	public static final String TIPO_INTEGER = "2";
	public static final String TIPO_FLOAT = "3";

	/**
	 * Text typed so far. Each handler updates it and then copies it into et_display, so both
	 * always hold the same text.
	 */
	private String display = new String();
	/**
	 * Set only in finish, to the parsed decimal value.
	 */
	private Double resultado = (double) 0;

	private EditText et_display;
	private TextView tv_titulo;

	private Button bt_0, bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_ponto;
	private ImageButton bt_apagar, bt_confirmar;

	private String bundle = null;
	private String tipoValor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android only accepts window features requested
		// before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagina_teclado_numerico);
		new DefaultActivityExceptionHandler(this);
		instanciarObjetos();
		eventoBotoes();

		String label = getIntent().getStringExtra("LABEL");
		bundle = label;
		if (bundle != null) {
			this.tv_titulo.setText(label);
		}

		// A missing or empty "TIPO" falls back to the plain string type, which keeps the point
		// button disabled.
		String tipoValor = getIntent().getStringExtra("TIPO");
		if(tipoValor != null && tipoValor.equals("") == false){
			this.tipoValor = tipoValor;
		} else{
			this.tipoValor = TIPO_STRING;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	public void instanciarObjetos() {
		bt_0 = findViewById(R.id.btn_teclado_numerico_0);
		bt_1 = findViewById(R.id.btn_teclado_numerico_1);
		bt_2 = findViewById(R.id.btn_teclado_numerico_2);
		bt_3 = findViewById(R.id.btn_teclado_numerico_3);
		bt_4 = findViewById(R.id.btn_teclado_numerico_4);
		bt_5 = findViewById(R.id.btn_teclado_numerico_5);
		bt_6 = findViewById(R.id.btn_teclado_numerico_6);
		bt_7 = findViewById(R.id.btn_teclado_numerico_7);
		bt_8 = findViewById(R.id.btn_teclado_numerico_8);
		bt_9 = findViewById(R.id.btn_teclado_numerico_9);
		bt_apagar = findViewById(R.id.btn_teclado_numerico_apagar);
		bt_ponto = findViewById(R.id.btn_teclado_numerico_ponto);
		bt_confirmar = findViewById(R.id.btn_teclado_numerico_confirmar);
		et_display = findViewById(R.id.et_teclado_numerico_display);
		tv_titulo = findViewById(R.id.tv_teclado_numerico_titulo);
		// The field can't take focus for direct typing, so its text changes only through the
		// keypad buttons.
		et_display.setFocusable(false);
		display = "";
	}

	public void eventoBotoes() {

		bt_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "0";
				et_display.setText(display);
			}
		});
		bt_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "1";
				et_display.setText(display);
			}
		});
		bt_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "2";
				et_display.setText(display);
			}
		});
		bt_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "3";
				et_display.setText(display);
			}
		});
		bt_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "4";
				et_display.setText(display);
			}
		});
		bt_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "5";
				et_display.setText(display);
			}
		});
		bt_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "6";
				et_display.setText(display);
			}
		});
		bt_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "7";
				et_display.setText(display);
			}
		});
		bt_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "8";
				et_display.setText(display);
			}
		});
		bt_9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display += "9";
				et_display.setText(display);
			}
		});
		bt_apagar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the last character. On an empty display it does nothing.
				if (display.length() > 0) {
					display = display.substring(0, display.length() - 1);
					et_display.setText(display);
				}
			}
		});
		bt_ponto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allows at most one decimal point, and only for the decimal type. Pressing it
				// again on "12.5" leaves the text as is.
				if (!display.contains(".") && tipoValor.equals(TIPO_FLOAT)) {
					display += ".";
					et_display.setText(display);
				}
			}
		});
		bt_confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void finish() {
		Intent data = new Intent();

		if (tipoValor.equals(TIPO_STRING) || tipoValor.equals(TIPO_INTEGER)) {
			data.putExtra("resultado", et_display.getText().toString());
		} else{
			// parseDouble rejects an empty display or only ".", so in that case the raw text is
			// returned as is.
			String texto = et_display.getText().toString();
			try {
				resultado = Double.parseDouble(texto);
				// The pattern keeps at least one integer digit and exactly two decimals, using the
				// default locale's separator and half-even rounding. For example, ".5" gives 0.50,
				// "12." gives 12.00 and "2.125" gives 2.12.
				DecimalFormat df = new DecimalFormat("#0.00");
				data.putExtra("resultado", df.format(resultado));
			} catch (NumberFormatException e) {
				data.putExtra("resultado", texto);
			}
		}

		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
