/*
 * Downloads the company list from the server in the background and upserts each entry into the
 * local company table. It shows a horizontal progress dialog with a Cancelar button. The
 * constructor starts the task itself, so creating an instance is the whole call. onPreExecute
 * builds the dialog that doInBackground and onProgressUpdate then drive. If the sync fails or the
 * user cancels, onPostExecute offers a retry that builds a fresh instance with the same arguments.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonEmpresa extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Activity context;
	private boolean gerarAlarme;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;
	
	/**
	 * Calls execute() as its last step, so it must run on the UI thread and each instance runs
	 * once; a retry always needs a new object.
	 */
	public JsonEmpresa(Activity context,boolean gerarAlarme,boolean sincronizacaoTotal,SGIRunnable<String> runnable) {
		this.gerarAlarme = gerarAlarme;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.context = context;
		this.runnable = runnable;
		
		this.execute();
	}
	
	public void mensagem(){
		f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Empresas.", () -> new JsonEmpresa(context, gerarAlarme, sincronizacaoTotal, runnable), null, "Tentar Novamente", "Cancelar");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//////////////////////////////////
		// DEFINE INFORMAÇÕES DO PROGRESSO
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Atualizando Empresas");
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
		DSRESTConnection SQLConnection = null;
		Empresa empresa;
		
		boolean retorno = true;
		
		try {
			SQLConnection = Global.getGlobal().getConnection(context);
			Global.getGlobal().getEmpresa().getCNPJ();
    		DSProxy.TServerMethods1 srvMethod = new DSProxy.TServerMethods1(SQLConnection);
    		
    		TJSONArray laranja_array;
    		
    		// The stored company with code 1 decides which server method is used: its
    		// VERSAO_WEBSERVICE is parsed as an int, with 0 for a missing or non-numeric value,
    		// and must reach 853 for the WMS list; for example "852" or "" falls back to
    		// GetJSONListaEmpresas.
    		empresa = DBEmpresa.getEmpresa(1);
    		if(empresa != null && f.parseIntDef(empresa.getVERSAO_WEBSERVICE(), 0) >= 853){
				laranja_array = srvMethod.GetJSONListaEmpresasWMS();
			}
			else{
				laranja_array = srvMethod.GetJSONListaEmpresas();
			}
    		
			mProgressDialog.setMax((int) laranja_array.size());
			// The loop stops at the first cancel check, and there is no transaction here, so
			// companies written before the cancel stay saved.
			for (int i = 0; i < laranja_array.size() && !isCancel; i++) {
				publishProgress(i);
				TJSONObject json = laranja_array.getAsJsonObject(i);
				
				// Looks the row up by COD_EMP so an existing company is updated in place; only an
				// unknown code creates a new Empresa.
				empresa = DBEmpresa.getEmpresa(json.getInt("COD_EMP"));
				if(empresa == null)
					empresa = new Empresa();
				
				empresa.carregarJSON(json);
				DBEmpresa.gravarEmpresas(empresa);
			}
			// Reloads the global company after the writes so later reads see the synced data; it
			// is skipped when a DBXException leaves the try block early.
			Global.getGlobal().carregarEmpresa();
		} catch (DBXException e) {
			e.printStackTrace();
			retorno = false;
		} finally {
			if(SQLConnection != null)
				SQLConnection.CloseSession();
		}
		return retorno;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setProgress(values[0]);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		// A cancel is treated like a failure, so both show the retry prompt; a successful run only
		// closes the dialog.
		if (isCancel || !result) {
			mensagem();
		}
	}
}
