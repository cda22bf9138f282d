/*
 * Fetches one product's stored-stock JSON for the current stock location and hands it to an
 * OnResult callback on the UI thread. doInBackground picks the transport from the company setting:
 * either a JSON POST to the site API or the DataSnap server proxy. Both give a TJSONObject, which
 * is kept in the public result field. A response that carries "erro" counts as a failure, and its
 * message and code are copied to msgErro and codErro. Any exception maps to a generic message with
 * code 500.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonEstoqueArmazenado extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private OnResult onResult;
	private Activity context;
	public TJSONObject result;
	public String msgErro;
	public int codErro;
	public String codProd;
	public boolean silencioso = true;//definir se vai abrir um progress dialog em tela ou nao
	
	public JsonEstoqueArmazenado(Activity context, String codProd, OnResult onResult) {
		this.context = context;
		this.onResult = onResult;
		// A null code becomes an empty string before f.lPad is applied with width 5 and fill "0",
		// so lPad never receives null.
		this.codProd = f.lPad((codProd==null?"":codProd), 5, "0");
		
		this.execute();
	}

	public JsonEstoqueArmazenado(Activity context, String codProd, boolean silencioso, OnResult onResult) {
		this.context = context;
		this.onResult = onResult;
		this.codProd = f.lPad((codProd==null?"":codProd), 5, "0");
		// The dialog exists only when silencioso is false, and onPostExecute reads the same flag
		// to decide whether to dismiss it, so the flag must keep the value set here.
		this.silencioso = silencioso;
		
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(silencioso)//definir se vai abrir um progress dialog em tela ou nao
			return;
		
		//////////////////////////////////
		// DEFINE INFORMAÇÕES DO PROGRESSO
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Buscando informações de estoque do produto...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		//////////////////////////////////
		// INICIA DIALOG
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... linkURL) {
		DSRESTConnection SQLConnection = null;
		
		try {
			if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
				TJSONObject json = new TJSONObject();
				json.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
				json.addPairs("id_local_estoque", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
				json.addPairs("cod_prod", codProd);
				
				// The site request body carries cod_func, id_local_estoque and the normalized
				// cod_prod, the same product and location that the DataSnap call receives as
				// arguments.
				String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
				String resultado = f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/wms/produto-estoque-armazenado",json);
				result = TJSONObject.Parse(resultado);
			}
			else{
				SQLConnection = Global.getGlobal().getConnection(context);
				DSProxy.TServerMethods1 srvMethod = new DSProxy.TServerMethods1(SQLConnection);
				result = srvMethod.GetJSONEstoqueArmazenadoProduto(codProd, Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
			}
			
			// cod_erro must be a numeric string; if parsing it fails, the catch below replaces the
			// server's message with the generic one and code 500.
			if(result.has("erro")){
				msgErro = result.getString("erro");
				codErro = Integer.parseInt(result.getString("cod_erro"));
				return false;
			}
			else{
				return true;
			}
		} catch (DBXException e) {
			e.printStackTrace();
			msgErro = "Falha ao buscar produto!";
			codErro = 500;
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			msgErro = "Falha ao buscar produto!";
			codErro = 500;
			return false;
		}
		finally {
			if (SQLConnection != null)
				SQLConnection.CloseSession();
		}
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(!silencioso)//definir se vai abrir um progress dialog em tela ou nao
			mProgressDialog.dismiss();
		
		// Here result is the Boolean outcome, while this.result is the fetched JSON. On failure
		// the callback still gets that JSON, which holds the server's erro fields, or null if the
		// fetch threw before assigning it.
		if (result != null && result && onResult != null) {
			onResult.onResult(true,this.result);
		}
		else{
			if(onResult != null){
				onResult.onResult(false,this.result);
			}
		}
	}
	
	public interface OnResult {
		public void onResult(boolean sucesso,TJSONObject result);
	}
}
