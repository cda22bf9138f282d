/*
 * Fetches the per-product conference list for a cod_bord and product in the background and returns
 * it as a TJSONArray through OnResult. Depending on the company's sync mode, the same values go
 * either as a JSON post to the site web service or as arguments to the server proxy, with the
 * section always empty. onPostExecute passes the array to onResult on success and otherwise the
 * error code to onFail.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonListaConferenciasPorFuncionario extends AsyncTask<String, String, Boolean> {


	private boolean isCancel = false;
	private Activity context;
	public OnResult onResult;
	public String erro;
	public TJSONArray resultado;

	public String codBord;
	public String codProd;
	public String gelado;

	public interface OnResult {
		void onResult(TJSONArray result);
		void onFail(String mensagem);
	}

	public JsonListaConferenciasPorFuncionario(Activity context, String codBord, String codProd, String gelado, OnResult onResult) {
		this.context = context;
		this.codBord = codBord;
		this.codProd = codProd;
		this.gelado = gelado;
		this.onResult = onResult;
		this.execute();
	}
	@Override
	protected Boolean doInBackground(String... strings) {
		erro="";
		DSRESTConnection conn = null;
		try {
			if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
				String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
				TJSONObject params = new TJSONObject();
				params.addPairs("cod_bord", codBord);
				params.addPairs("cod_prod", codProd);
				params.addPairs("cod_sec", "");
				params.addPairs("gelado", this.gelado);
				String json = f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/wms/carga-sep-conf/conferencias-produto", params);
				// The site answer is parsed into the same TJSONArray type the proxy returns, so
				// callers get one shape from both transports.
				this.resultado = TJSONArray.Parse(json);
			} else {
				conn = Global.getGlobal().getConnection(context);
				DSProxy.TServerMethods1 wms = new DSProxy.TServerMethods1(conn);
				this.resultado = wms.GetJSONListaConferenciasProduto(codBord, codProd, "", this.gelado);
			}
			// A null result reports failure with an empty error string.
			if (this.resultado == null) return false;
			return true;
		} catch (DBXException  ex) {
			ex.printStackTrace();
			erro = "WS";
		} catch (Exception ex) {
			ex.printStackTrace();
			erro = "FALHA";
		} finally {
			// Only the proxy path opens a connection, so the site path has nothing to close here.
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
