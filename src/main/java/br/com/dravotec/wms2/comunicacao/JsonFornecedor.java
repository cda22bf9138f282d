/*
 * Synchronizes the supplier table with the server inside one database transaction. It shows a
 * horizontal progress dialog whose message and position come from KeyValue updates. In site mode
 * it pulls pages of 1000 suppliers from the site API and writes each row without clearing the
 * table first. Otherwise it fetches the whole DataSnap list, deletes all local suppliers and
 * rewrites them. The constructor starts the task, and onPostExecute reports to OnResult unless the
 * user cancelled.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonFornecedor extends AsyncTask<String, KeyValue, Boolean> {
	private ProgressDialog mProgressDialog;
	private OnResult runnable;
	private boolean isCancel = false;
	private Activity context;
	
	public JsonFornecedor(Activity context,OnResult runnable) {
		this.context = context;
		this.runnable = runnable;
		
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//////////////////////////////////
		// DEFINE INFORMAÇÕES DO PROGRESSO
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Atualizando Fornecedores");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
			}
		});
		//////////////////////////////////
		// INICIA DIALOG
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... linkURL) {
		// The DataSnap session is opened even in site mode and is closed in finally, where the
		// transaction begun below is also ended.
		DSRESTConnection SQLConnection = Global.getGlobal().getConnection(context);
		DSProxy.TServerMethods1 srvMethod = new DSProxy.TServerMethods1(SQLConnection);
		Boolean retorno = true;

		BancoDeDados.beginTransaction();
		try {
			if(Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
				int b = 0;
				int limite = 1000;
				int offset = 0;
				int total = 0;
				boolean temMais = true;
				
				while(temMais && !isCancel){
					// b is published before each request, so the bar keeps its current position
					// while a page downloads.
					publishProgress(new KeyValue("Buscando...", b+""));
					
					TJSONObject json = new TJSONObject();
		    		json.addPairs("limit",limite+"");
		    		json.addPairs("offset",offset);
		    		
		    		json.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
		    		
		    		String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
		    		String resultado = f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/fornecedores",json);
		    		
		    		JsonArray array = JsonParser.parseString(resultado).getAsJsonArray();
		    		
		    		// A page exactly as long as the limit means more may follow. For 2350
		    		// suppliers the pages hold 1000, 1000 and 350 rows, and the third ends the
		    		// loop; with exactly 2000, a fourth request returns 0 rows and ends it.
		    		temMais = array.size() == limite ? true:false;
		    		
		    		offset += limite;

		    		total += array.size();
					// The maximum grows by each page's size, so the bar's range covers only the
					// pages fetched so far, while b counts rows across all pages.
					mProgressDialog.setMax(total);
		    		
		    		for(int i = 0 ; i < array.size() && !isCancel; i++){
		    			b++;

						publishProgress(new KeyValue("Atualizando Fornecedores...",b+""));
						JsonObject lara_json = array.get(i).getAsJsonObject();
						Fornecedor fornecedor = new Fornecedor(lara_json);
						DBFornecedor.gravarFornecedor(fornecedor);
		    		}
				}
			}
			else{
				TJSONArray laranja_array = srvMethod.GetJSONListaFornecedores();

				// Deletion happens only after the list has arrived, so a failed fetch throws
				// before the existing suppliers are removed.
				DBFornecedor.apagarFornecedores();

				mProgressDialog.setMax((int) laranja_array.size());
				for (int i = 0 ; i < laranja_array.size() && !isCancel; i++) {
					publishProgress(new KeyValue("Atualizando Fornecedores...",i+""));
					TJSONObject laranja_json = laranja_array.getAsJsonObject(i);
					Fornecedor fornecedor = new Fornecedor(laranja_json);
					DBFornecedor.gravarFornecedor(fornecedor);
				}
				// Returning here skips setTransactionSuccessful, so the finally block ends the
				// transaction without it being marked and the task's result is false.
				if (isCancel)
					return false;
			}

			// Reached after a cancel in site mode too, so a partial sync is committed there.
			BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			retorno = false;
		}
		finally {
			if(SQLConnection != null)
				SQLConnection.CloseSession();

			BancoDeDados.endTransaction();
		}

		return retorno;
	}
	
	@Override
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setMessage(values[0].key);
		// value carries the row count as a string, so it must always be numeric, or parseInt
		// throws on the UI thread.
		mProgressDialog.setProgress(Integer.parseInt(values[0].value));
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
        // A cancel suppresses both callbacks. Otherwise any caught exception makes result false,
        // which leads to onFail with "ERRO".
        if (!isCancel && runnable != null) {
            if(result) {
                runnable.onSuccess(result);
            } else {
                runnable.onFail("ERRO", result);
            }
		}
	}

    public interface OnResult {
        void onSuccess(Boolean result);
        void onFail(String message, Boolean erro);
    }
}
