/*
 * Replaces the local table of product selection reasons with the list returned by the DataSnap
 * server. The table is deleted and every row rewritten inside one transaction, which is committed
 * only when the run was not cancelled. The constructor starts the task itself. On failure a retry
 * prompt appears; on success the callback receives an empty string, or a success alert is shown
 * when there is no callback.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBSelecaoProdMotivo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdMotivo;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonSelecaoProdMotivo extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;
    private Activity context;
    private boolean isCancel = false;
    /**
     * Only kept so that a retry from mensagem rebuilds the task with the same value.
     */
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    public JsonSelecaoProdMotivo(Activity context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        execute();
    }

    public void mensagem() {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // A new instance is needed because an AsyncTask can be executed only once.
                new JsonSelecaoProdMotivo(context, sincronizacaoTotal, runnable);
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
            }
        };
        f.exibeAlertaConfirmacao(this.context, "Falha ao sincronizar motivos.", callback, null
                , "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Create a new progress dialog
        mProgressDialog = new ProgressDialog(this.context);
        //Set the progress dialog to display a horizontal progress bar
        mProgressDialog.setMessage("Atualizando Motivos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //Set the progress dialog to not be cancelable
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The connection and proxy are created before the transaction opens and outside the try,
        // so an error here is not turned into a false result.
        DSRESTConnection conn = Global.getGlobal().getConnection(this.context);
        DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
        BancoDeDados.beginTransaction();
        try {
            // Deleting inside the same transaction means the committed list replaces the old one
            // instead of merging with it.
            DBSelecaoProdMotivo.deletar();
            TJSONObject params = new TJSONObject();
            params.addPairs("A", "A");
            TJSONArray array = tServerMethods.GetJSONSELECAO_PROD_MOTIVO(params);
            mProgressDialog.setMax((int) array.size());
            // A cancel ends the loop early and the transaction is not committed, so the old
            // reasons are kept.
            for (int i = 0; i < array.size() && !this.isCancel; i++) {
                publishProgress(i);
                TJSONObject tjsonObject = array.getAsJsonObject(i);
                SelecaoProdMotivo selecaoProdMotivo = new SelecaoProdMotivo(tjsonObject);
                DBSelecaoProdMotivo.gravar(selecaoProdMotivo);
            }
            if (!this.isCancel)
                BancoDeDados.setTransactionSuccessful();
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null)
                conn.CloseSession();
            BancoDeDados.endTransaction();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        // A failed run offers a retry; the check below is then false, so nothing else happens.
        if (!aBoolean) {
            mensagem();
        }
        // After a cancel doInBackground still returns true, so the flag keeps both the callback
        // and the success alert from running.
        if (!isCancel && aBoolean) {
            if (runnable != null) {
                runnable.run("");
                return;
            } else {
                f.exibeAlertaObrigatorio(this.context, "Sincronização realizada com sucesso!");
            }
        }
    }
}
