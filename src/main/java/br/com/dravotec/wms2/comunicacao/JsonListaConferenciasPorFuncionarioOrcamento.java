/*
 * Requests, in the background and always through the server proxy, the conference list for one
 * product of a quote given by company, order number and digit. The TJSONArray goes to onResult, or
 * an error code to onFail. Building the object starts the task.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;

public class JsonListaConferenciasPorFuncionarioOrcamento extends AsyncTask<String, String, Boolean> {


	private boolean isCancel = false;
	private Activity context;
	public OnResult onResult;
	public String erro;
	public TJSONArray resultado;

	public int codEmp;
	public int codPed;
	public String digito;
	public String codProd;

	public interface OnResult {
		void onResult(TJSONArray result);
		void onFail(String mensagem);
	}

	public JsonListaConferenciasPorFuncionarioOrcamento(Activity context, int codEmp, int codPed, String digito, String codProd, OnResult onResult) {
		this.context = context;
		this.codEmp = codEmp;
		this.codPed = codPed;
		this.digito = digito;
		this.codProd = codProd;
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
			// The last argument is always an empty string.
			this.resultado = wms.GetJSONListaConferenciasProdutoOrcamento(codEmp, codPed, digito, codProd, "");
			// A null reply fails with erro still empty, unlike the WS and FALHA codes set by the
			// catch blocks below.
			if (this.resultado == null) return false;
			return true;
		} catch (DBXException  ex) {
			ex.printStackTrace();
			erro = "WS";
		} catch (Exception ex) {
			ex.printStackTrace();
			erro = "FALHA";
		} finally {
			// Closes the session on every exit once a connection was obtained, including after an
			// exception.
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
