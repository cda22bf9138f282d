/*
 * Runs the sync step for the Seções do Estoque Aéreo as an AsyncTask with a horizontal progress
 * dialog and a Cancelar button, then hands off to JsonSecoes2. The constructor starts the task at
 * once. onPreExecute builds the dialog, doInBackground does the work, and onPostExecute closes the
 * dialog. After a successful, uncancelled run, onPostExecute starts JsonSecoes2 with the same
 * activity and callback, so the two steps run in sequence. After a failure or a cancel, nothing
 * further is started from here.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEstoqueAereo;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonEstoqueAereo extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Activity context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;
	
	private Integer progresso;
	private Integer max;
	private ProgressBar pb;
	
	/**
	 * Always sets sincronizacaoTotal to false and calls execute(), so each instance is single-use;
	 * mensagem's retry builds a new one with the same activity and callback.
	 */
	public JsonEstoqueAereo(Activity context, SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = false;
		this.runnable = runnable;
		pb = new ProgressBar(context);
		
		this.execute();
	}
	
	public void mensagem(){
		// The Tentar Novamente action reruns this step through a new instance; Cancelar passes
		// null, so no action is attached to it.
		f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções do Estoque Aéreo..", () -> new JsonEstoqueAereo(context, runnable), null, "Tentar Novamente", "Cancelar");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//////////////////////////////////
		// DEFINE INFORMAÇÕES DO PROGRESSO
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Atualizando Seções do Estoque Aéreo");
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
		
		if("A".equals("A"))
			return true;
		
		DSRESTConnection SQLConnection = Global.getGlobal().getConnection(context);
		DSProxy.TServerMethods1 srvMethod = new DSProxy.TServerMethods1(SQLConnection);
		Boolean retorno = true;
		
		BancoDeDados.beginTransaction();
		try {
			TJSONArray estoqueAereo_array;
			
			TJSONObject laranja_object = new TJSONObject();
    		laranja_object.addPairs("TESTE","1");
    		
    		estoqueAereo_array = srvMethod.GetJSONListaEstoqueAereo(laranja_object);
    		
    		if(estoqueAereo_array != null && estoqueAereo_array.size() > 0){
    			
    			mProgressDialog.setMax((int) estoqueAereo_array.size());
    			max = (int) estoqueAereo_array.size();
    			DBEstoqueAereo.apagar();// APAGAR TODOS OS ESTOQUES AEREOS SEMPRE PARA GRAVAR NOVAMENTE

    			// Cancelling rolls back the rows inserted so far and the emptying of the table.
    			for (int i = 0; i < estoqueAereo_array.size() && !isCancel; i++) {
    				publishProgress(i);
    				TJSONObject laranja_json = estoqueAereo_array.getAsJsonObject(i);
    				
    				EstoqueAereo estoqueAereo = new EstoqueAereo(laranja_json,App.TIPO_JSON.PADRAO);
    				
    				DBEstoqueAereo.gravarEstoqueAereo(estoqueAereo);
    			}
    			System.gc();
    			if (!isCancel)
    				BancoDeDados.setTransactionSuccessful();
    		}
		} catch (DBXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(SQLConnection != null)
				SQLConnection.CloseSession();
			BancoDeDados.endTransaction();
		}
		return retorno;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setProgress(values[0]);
		
		// max is assigned before the loop publishes its first index, so the Integer unboxed by
		// pb.setMax is never null when this runs.
		progresso = values[0];
		
		pb.setMax(max);
		pb.setProgress(progresso);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		// The runnable is not called by this class; it is passed on to JsonSecoes2, which also
		// gets false and true as its remaining arguments.
		if (!isCancel && result) {
			new JsonSecoes2(context, runnable, false, true);
		}
	}
}
