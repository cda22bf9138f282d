/*
 * Fetches the real-stock figures of one product for the current company and delivers them as eight
 * integers to an OnResult callback. The transport follows the company setting: a JSON POST with
 * cod_func, cod_emp and cod_prod to the site API, or GetJSONEstoqueRealProduto on the DataSnap
 * proxy. On success doInBackground copies the QTD_ fields into the public int fields, and
 * onPostExecute passes them on. On any failure the callback gets false and zeros. The constructors
 * start the task at once and show a spinner dialog only when silencioso is false.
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

public class JsonEstoqueReal extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private OnResult onResult;
	private Activity context;
	public String msgErro;
	public int codErro;
	public String codProd;
	public boolean silencioso = true;//definir se vai abrir um progress dialog em tela ou nao
	
	/**
	 * Set only by a successful doInBackground; they hold the default 0 until then and can still be
	 * read from the instance after the callback.
	 */
	public int estoqueDisponivel;
	public int estoquePendente;
	public int estoqueCarregamento;
	public int estoqueSaldo;
	public int estoqueTotalEstoqueAereo;
	public int estoqueLocal1;
	public int estoqueLocal2;
	public int estoqueLocal3;
	
	public JsonEstoqueReal(Activity context, String codProd, OnResult onResult) {
		this.context = context;
		this.onResult = onResult;
		this.codProd = f.lPad((codProd==null?"":codProd), 5, "0");
		
		this.execute();
	}

	public JsonEstoqueReal(Activity context, String codProd, boolean silencioso, OnResult onResult) {
			this.context = context;
			this.onResult = onResult;
			// A null code becomes "" before f.lPad is applied with width 5 and "0", so both
			// transports receive the same normalized code.
			this.codProd = f.lPad((codProd==null?"":codProd), 5, "0");
			this.silencioso = silencioso;
			
			this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// onPostExecute checks this same flag before dismissing, so the dialog is dismissed only
		// when it was created here.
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
			TJSONObject result;
			if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
				TJSONObject json = new TJSONObject();
				json.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
				json.addPairs("cod_emp", Global.getGlobal().getEmpresa().getCOD_EMP());
				json.addPairs("cod_prod", codProd);
				
				String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
				String resultado = f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/wms/produto-estoque-real",json);
				result = TJSONObject.Parse(resultado);
			}
			else{
				SQLConnection = Global.getGlobal().getConnection(context);
	    		DSProxy.TServerMethods1 srvMethod = new DSProxy.TServerMethods1(SQLConnection);
	    		result = srvMethod.GetJSONEstoqueRealProduto(codProd,  Global.getGlobal().getEmpresa().getCOD_EMP());
			}
			
			// An "erro" key marks a server-side failure. If cod_erro is not numeric, parseInt
			// throws, and the catch then sets the generic message and 500 instead.
			if(result.has("erro")){
				msgErro = result.getString("erro");
				codErro = Integer.parseInt(result.getString("cod_erro"));
				return false;
			}
			else{
				//{"QTD_DISPONIVEL":16,"QTD_PENDENTE":0,"QTD_CARREGAMENTO":0,"QTD_SALDO":77,"QTD_TOTAL_ESTOQUE_AEREO":77,"QTD_LOCAL1":61,"QTD_LOCAL2":0,"QTD_LOCAL3":0}
				estoqueDisponivel = result.getInt("QTD_DISPONIVEL");
				estoquePendente = result.getInt("QTD_PENDENTE");
				estoqueCarregamento = result.getInt("QTD_CARREGAMENTO");
				estoqueSaldo = result.getInt("QTD_SALDO");
				estoqueTotalEstoqueAereo = result.getInt("QTD_TOTAL_ESTOQUE_AEREO");
				estoqueLocal1 = result.getInt("QTD_LOCAL1");
				estoqueLocal2 = result.getInt("QTD_LOCAL2");
				estoqueLocal3 = result.getInt("QTD_LOCAL3");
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
		
		// The failure branch sends zeros instead of the fields, so a caller cannot tell a real
		// zero stock from an error by the numbers alone; msgErro and codErro hold the reason.
		if (result != null && result && onResult != null) {
			onResult.onResult(true,estoqueDisponivel,estoquePendente,estoqueCarregamento,estoqueSaldo,estoqueTotalEstoqueAereo,estoqueLocal1,estoqueLocal2,estoqueLocal3);
		}
		else{
			if(onResult != null){
				onResult.onResult(false,0,0,0,0,0,0,0,0);
			}
		}
	}
	
	public interface OnResult {
		public void onResult(boolean sucesso,int estoqueDisponivel,int estoquePendente,int estoqueCarregamento,int estoqueSaldo,int estoqueTotalEstoqueAereo,int estoqueLocal1,int estoqueLocal2,int estoqueLocal3);
	}
}
