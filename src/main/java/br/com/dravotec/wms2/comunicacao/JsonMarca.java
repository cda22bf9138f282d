/*
 * Downloads the brand list on a background thread and writes each brand into the local database
 * inside one transaction, while a horizontal progress dialog shows the count. Creating the object
 * starts the task, so callers only instantiate it. A company setting decides the source: pages of
 * 1000 from the site web service, or a single call to the server proxy. On failure the user is
 * offered a retry that builds a fresh task. On success without cancel, the chain moves on to the
 * barcode sync and passes the same callback along.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBMarca;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.beans.Marca;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonMarca extends AsyncTask<String, KeyValue, Boolean> {

	private Activity context;
	private ProgressDialog mProgressDialog;
	/**
	 * Set on the UI thread by the dialog's Cancel button and polled by the background loops. A
	 * cancelled run still reaches setTransactionSuccessful, so brands already written are kept.
	 */
	private boolean isCancel = false;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;
	
	/**
	 * execute() runs here, so the task starts as soon as it is built. AsyncTask allows this only
	 * on the UI thread, and each instance runs once.
	 */
	public JsonMarca(Activity context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		execute();
	}
	
	/**
	 * The retry button builds a new JsonMarca with the same arguments because a finished AsyncTask
	 * cannot be executed again. The cancel button passes null, so cancelling does nothing more.
	 */
	public void mensagem() {
		Runnable runOk = new Runnable() {
			public void run() {
				new JsonMarca(context, sincronizacaoTotal, runnable);
			}
		};
		
		Runnable runNo = new Runnable() {
			public void run() {
			}
		};
		
		f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Marcas.", runOk, null, "Tentar Novamente", "Cancelar");
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Marcas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();

    }

	@Override
	protected Boolean doInBackground(String... params) {
		DSRESTConnection conexao = Global.getGlobal().getConnection(context);
		DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
		TJSONArray marcas;

		// The transaction opens before the try so that the finally block always ends it. Only the
		// last statement of the try marks it successful, so any exception returns false with
		// nothing marked.
		BancoDeDados.beginTransaction();
		try {
			
			if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
				// pagina counts records across all pages and drives the progress bar. offset moves
				// forward by 1000 per request.
				int pagina = 0;
				
				int offset = 0;
		        boolean temMais = true;
		        int presente = 0;
		        while (temMais && !isCancel) {
		        	publishProgress(new KeyValue("Buscando...", pagina+""));
					
					TJSONObject parametros = new TJSONObject();
					parametros.addPairs("limit", 1000 + "");
					parametros.addPairs("offset", offset);
					parametros.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
					String url = f.urlSite(conexao.getHost());
					String json = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/marcas", parametros);
					JsonParser parser = new JsonParser();
					JsonArray jsonArr = parser.parse(json).getAsJsonArray();
					
					// With 2500 brands the pages hold 1000, 1000 and 500: temMais is true, true,
					// false; offset goes 0, 1000, 2000; presente ends at 2500. With exactly 1000
					// brands, a second request returns 0 and the loop stops.
					temMais = jsonArr.size() == 1000;
		            offset += 1000;
		            
		            presente += jsonArr.size();
		            
		            // The maximum grows to the number of records fetched so far, so the bar is
		            // rescaled on each page.
		            mProgressDialog.setMax(presente);
		    		for (int i = 0; i < jsonArr.size() && !isCancel; i++) {
		    			pagina += 1;
		    			publishProgress(new KeyValue("Atualizando Marcas...", pagina + ""));

		    			JsonObject marcaJson = jsonArr.get(i).getAsJsonObject();
		    			Marca marca = new Marca(marcaJson);

		    			DBMarca.gravarMarca(marca);
		    		}

				}
				
			} else {
				marcas = servidor.GetJSONListaMarcas();
				
				// size() returns a Long here, so it is boxed and narrowed to int for the dialog.
				mProgressDialog.setMax(((Long)marcas.size()).intValue());
				for (int i = 0; i < marcas.size() && !isCancel; i++) {
					publishProgress(new KeyValue("Atualizando Marcas...", i + ""));
	
					TJSONObject marcaJson = (TJSONObject) marcas.getAsJsonObject(i);
					Marca marca = new Marca(marcaJson);
	
					DBMarca.gravarMarca(marca);
				}
			}
			
			BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conexao != null) {
				conexao.CloseSession();
			}
			BancoDeDados.endTransaction();
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);

		mProgressDialog.setMessage(values[0].key);
		// KeyValue carries the message in key and the progress number as a string in value, which
		// is parsed back here.
		mProgressDialog.setProgress(Integer.parseInt(values[0].value));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		
		// A cancel that throws nothing still returns true, so it ends here without a retry prompt
		// and without starting the barcode sync.
		if (!result) {
			mensagem();
		} else {
			if (!isCancel && result) {
				new JsonCodigoBarra(context, false, this.runnable);
			}
		}
	}

}
