/*
 * Sends one ConferenciaNotaItem2Enderecamento to the server method
 * ConfirmaEnderecamentoItemConferenciaNota2Estoque on a worker thread while a spinner dialog is
 * shown, then reports the outcome through OnResult. Constructing the object starts the task, so it
 * must be created on the UI thread, and each instance runs only once. The worker step hands its
 * outcome to the UI step only through the returned Boolean and the erro and erroValidacao fields.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoEnderecamentoConferenciaNota2 extends
		AsyncTask<String, String, Boolean> {
	private boolean isCancel = false;
	private ProgressDialog mProgressDialog;
	private Context context;
	private ConferenciaNotaItem2Enderecamento item;
	/**
	 * Stays "" when the server refuses the item and becomes "ERRO" when an exception escapes, so
	 * callers can tell the two failure kinds apart by this value.
	 */
	public String erro = "";
	public ErroValidacao erroValidacao;
	public OnResult onResult;

	public EnviarNovoEnderecamentoConferenciaNota2(Context context,
			ConferenciaNotaItem2Enderecamento item, OnResult onResult) {
		this.context = context;
		this.item = item;
		this.onResult = onResult;
		// AsyncTask allows one execute per instance, so calling execute again on this object would
		// throw.
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Enviando Endereçamento...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCancel = true;
					}
				});
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Shows the first published string; a publish with no values would throw
		// ArrayIndexOutOfBoundsException here.
		mProgressDialog.setMessage(values[0]);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		DSRESTConnection connection = null;
		try {
			// Opened inside the try so the finally block closes the session on every exit,
			// including the returns below.
			connection = Global.getGlobal().getConnection(context);
			DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(
					connection);

			TJSONObject jsonItem = new TJSONObject();
			jsonItem.addPairs("ID_CONF_ITN", item.getId_conf_itn());
			jsonItem.addPairs("COD_PROD", item.getCod_prod());
			jsonItem.addPairs("COD_SEC", item.getCod_sec());
			jsonItem.addPairs("NR_LOTE", item.getNr_lote());
			jsonItem.addPairs("QTD", item.getQtd().doubleValue());

			jsonItem
					.addPairs(
							"DATA_VENCIMENTO",
							(item.getData_vencimento() == null) ? ""
									: f.converterDateEmStringComHora(item
											.getData_vencimento().toDate()));

			jsonItem.addPairs("COD_FUNC", Global.getGlobal().getUsuario()
					.getCOD_FUNC());

			TJSONObject result = method
					.ConfirmaEnderecamentoItemConferenciaNota2Estoque(jsonItem);
			// Only an explicit SUCESSO of "S" counts as success; a missing key or any other value
			// is a refusal, and a null result throws into the generic catch.
			if (result.has("SUCESSO") && result.getString("SUCESSO").equals("S")) {
				return true;
			} else {
				erroValidacao = new ErroValidacao();
				// The error code is the item's id_conf_end, and the description is left empty.
				erroValidacao.cod = "" + item.getId_conf_end();
				erroValidacao.mensagem = result.getString("MSG");
				erroValidacao.descricao = "";
				return false;
			}
		} catch (DBXException e) {
			e.printStackTrace();
			erro = "ERRO";
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			erro = "ERRO";
			return false;
		} finally {
			if (connection != null) {
				connection.CloseSession();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		if (onResult != null) {
			if (result) {
				onResult.onSuccess();
			} else {
				// For a refusal erro is "" and erroValidacao holds the server MSG; after an
				// exception erro is "ERRO".
				onResult.onFail(erro, erroValidacao);
			}
		}
	}

	public interface OnResult {
		void onSuccess();

		void onFail(String erro, ErroValidacao erroValidacao);
	}
}
