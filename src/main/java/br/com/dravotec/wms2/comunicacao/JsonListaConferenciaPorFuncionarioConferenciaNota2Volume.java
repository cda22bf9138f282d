/*
 * Asks the server proxy, in the background, for the conferences of one volume item and passes the
 * raw TJSONArray to onResult, or an error code to onFail. The constructor stores the item and
 * starts the task at once, so each instance serves a single request.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonListaConferenciaPorFuncionarioConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {
	private boolean isCancel = false;
	private Activity context;
	public OnResult onResult;
	public String erro;
	public TJSONArray resultado;
	public ConferenciaNota2VolumeItem item;
	public interface OnResult {
		void onResult(TJSONArray result);
		void onFail(String mensagem);
	}

	public JsonListaConferenciaPorFuncionarioConferenciaNota2Volume(Activity context, ConferenciaNota2VolumeItem item, OnResult onResult) {
		this.context = context;
		this.item = item;
		this.onResult = onResult;
		this.execute();
	}
	@Override
	protected Boolean doInBackground(String... strings) {
		erro="";
		DSRESTConnection conn = null;
		try {
			conn = Global.getGlobal().getConnection(context);
			DSProxy.TServerMethods1 wms = new DSProxy.TServerMethods1(conn);
			TJSONObject params = new TJSONObject();
			// The volume id and product code are always sent; the expiry date goes too, formatted
			// with date and time, only when the item has one.
			params.addPairs("ID_CONF_VOLUME", this.item.getID_CONF_VOLUME());
			params.addPairs("COD_PROD", this.item.getCOD_PROD());
			if (this.item.getDATA_VENCIMENTO()!=null) {
				params.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(this.item.getDATA_VENCIMENTO().toDate()));
			}
			this.resultado = wms.GetJSONListaConferenciasProdutoConferenciaNota2Volume(params);
			// A null answer counts as failure but leaves erro empty, so onFail receives an empty
			// string rather than FALHA.
			if (this.resultado == null)
				return false;
			return true;
		} catch (Exception ex){
			ex.printStackTrace();
			erro = "FALHA";
		} finally {
			// Runs on every exit once a connection was obtained, so the session is closed after a
			// failure as well.
			if (conn != null) conn.CloseSession();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		if (this.onResult == null) return;
		if (isSuccess != null && isSuccess) {
			this.onResult.onResult(resultado);
		} else {
			this.onResult.onFail(erro);
		}
	}
}
