/*
 * Sends one BalancoItemSecaoVencimento count to the server method SetJSONBalancoSec on a worker
 * thread, stores the confirmed item locally and reports through OnResult. Creating the object runs
 * the task at once, so it belongs on the UI thread, and each instance runs once. The request is
 * built from the item, the recontagem flag and the logged-in user's COD_FUNC. On success the
 * server-assigned IDs are copied into the same item object the caller passed, which is then marked
 * counted and saved with DBBalancoItensSecoesVencimentos. onPostExecute closes the dialog and
 * calls onSuccess or onFail with erro and erroValidacao.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBBalancoItensSecoesVencimentos;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoItemBalanco extends
		AsyncTask<String, String, Boolean> {
	private boolean isCancel = false;
	private ProgressDialog mProgressDialog;
	private Context context;
	private BalancoItemSecaoVencimento item;
	public String erro = "";
	public ErroValidacao erroValidacao;
	public boolean recontagem;
	public OnResult onResult;
	
	public EnviarNovoItemBalanco(Context context,
			BalancoItemSecaoVencimento item, boolean recontagem,
			OnResult onResult) {
		this.context = context;
		this.item = item;
		this.recontagem = recontagem;
		this.onResult = onResult;
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Enviando Estoque Aéreo...");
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
		mProgressDialog.setMessage(values[0]);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		DSRESTConnection connection = null;
		try {
			connection = Global.getGlobal().getConnection(context);
			DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(
					connection);

			TJSONObject jsonItem = new TJSONObject();
			jsonItem.addPairs("RECONTAGEM", recontagem ? "S" : "N");
			jsonItem.addPairs("ID_BALANCO_CAB",item.getID_BALANCO_CAB());
			jsonItem.addPairs("COD_PROD", item.getCOD_PROD());
			jsonItem.addPairs("NR_LOTE", item.getNR_LOTE());
			jsonItem.addPairs("TIPO", item.getTIPO());
			jsonItem.addPairs("VENC_INDETERMINADO", item.getVENC_INDETERMINADO());
			jsonItem.addPairs("COD_SEC", item.getCOD_SEC());
			jsonItem.addPairs("QTD_CONTAGEM", item.getQTD_CONTAGEM().doubleValue());
			jsonItem.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
			// Only dates accepted by f.isValidDate are sent formatted; any date it rejects is sent
			// as an empty string.
			if (f.isValidDate(item.getDATA_VENCIMENTO())) {
				jsonItem
						.addPairs(
								"DATA_VENCIMENTO",
								 f.converterDateEmStringComHora(item
										.getDATA_VENCIMENTO().toDate()));
			} else {
				jsonItem.addPairs("DATA_VENCIMENTO", "");
			}
			TJSONObject result = method.SetJSONBalancoSec(jsonItem);
			if (result.has("SUCESSO") && result.getString("SUCESSO").equals("S")) {
				// The header, item and section IDs returned by the server overwrite the values on
				// the caller's item, so later reads of that object see the server's IDs.
				item.setID_BALANCO_CAB(result.getInt("ID_BALANCO_CAB"));
				item.setID_BALANCO_ITN(result.getInt("ID_BALANCO_ITN"));
				item.setID_BALANCO_SEC(result.getInt("ID_BALANCO_SEC"));
				item.setCONTADO("S");
				item.setCOD_FUNC_CONTADO(Global.getGlobal().getUsuario().getCOD_FUNC());
				// The local row is written only after the server confirms; an exception from this
				// write reaches the generic catch and returns false with "ERRO" even though the
				// server already accepted the count.
				DBBalancoItensSecoesVencimentos.gravarBalancoItemSecaoVencimento(item);
				return true;
			} else {
				erroValidacao = new ErroValidacao();
				// The error code is the item's current ID_BALANCO_SEC, which the refused call
				// leaves unchanged.
				erroValidacao.cod = "" + item.getID_BALANCO_SEC();
				erroValidacao.mensagem = result.getString("MSG");
				String msg = "";
				// Builds a three-line description, e.g. product 10 "ARROZ" in section "A1" with no
				// due date gives "10 - ARROZ\nSeção: A1\nDt Venc:  Indeterminado", with two spaces
				// before Indeterminado; a present date is shown without the time.
				msg = item.getProduto().getCOD() + " - " + item.getProduto().getDESCRICAO();
				msg += "\nSeção: " + item.getSECAO_DESC();
				msg += "\nDt Venc: ";
				if(item.getDATA_VENCIMENTO() == null){
					msg += " Indeterminado";
				}else if(item.getDATA_VENCIMENTO() != null){
					msg += f.converterDateEmStringSemHora(item.getDATA_VENCIMENTO().toDate());
				}
				erroValidacao.descricao = msg;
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
		// Runs on the UI thread after the worker returns; a false result means a refusal when erro
		// is "" and an exception when erro is "ERRO".
		mProgressDialog.dismiss();
		if (onResult != null) {
			if (result) {
				onResult.onSuccess();
			} else {
				onResult.onFail(erro, erroValidacao);
			}
		}
	}

	public interface OnResult {
		void onSuccess();

		void onFail(String erro, ErroValidacao erroValidacao);
	}
}
