/*
 * Downloads the aerial-stock sections, stores each one in the local database and keeps them in a
 * list that getLista returns once the task is done. The constructor starts the task at once, so
 * building an instance is the call that runs it. doInBackground uses one of two sources. When the
 * company syncs via the site it sends a JSON POST to the site endpoint; otherwise it calls the
 * DataSnap proxy method. Both write every row inside a single local transaction. A progress dialog
 * is shown unless silencioso is set, and the callback runs only after a successful, uncancelled
 * run.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonSecoesReenderecamento extends AsyncTask<String, Integer, Boolean> {
    public ProgressDialog mProgressDialog;
    private Activity context;
    private Integer progresso;
    /**
     * max is only set when the task is not silent, and onProgressUpdate only reads it then, so it
     * is never unboxed while null.
     */
    private Integer max;
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;
    private boolean sincronizacaoTotal = false;
    private TJSONObject params;
    private boolean silencioso;
    private boolean apagaSecoes;
    private ProgressBar pb;

    /**
     * Filled in server order during doInBackground; after a cancel it still holds the rows written
     * before the loop stopped.
     */
    private ArrayList<Secao> secoes = new ArrayList<>();

    public JsonSecoesReenderecamento(Activity context, SGIRunnable<String> runnable, boolean silencioso, boolean apagaSecoes) {
        this.context = context;
        this.runnable = runnable;
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = apagaSecoes;
        params = new TJSONObject();
        params.addPairs("TIPO", 2);
        execute();
    }

    public void mensagem() {
        if (params.getInt("TIPO") == 1){
            // Retrying builds a fresh task with the same arguments, because an AsyncTask instance
            // can be executed only once.
            f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções", () -> new JsonSecoesReenderecamento(context, runnable, silencioso, apagaSecoes), null, "Tentar Novamente", "Cancelar");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Create a new progress dialog
        mProgressDialog = new ProgressDialog(context);
        //Set the progress dialog to display a horizontal progress bar
        mProgressDialog.setMessage("Buscando Seções do Estoque Aéreo");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //Set the progress dialog to not be cancelable
        mProgressDialog.setCancelable(false);
        // The button only raises a flag. The write loops check it before each row, so a press
        // stops the download between rows, not at once.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        if (this.silencioso)
            return;
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection conn = null;
        // The transaction opens before the try, so the finally always ends it; any exception skips
        // the success mark below, including for an earlier delete.
        BancoDeDados.beginTransaction();
        try {
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                // One page with a very large limit asks for the whole list in a single request.
                params.addPairs("limit", 9999999);
                params.addPairs("offset", 0);
                String host = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                String url = host + "/api/sincronizacao-ws/secoes";
                String json = f.postJSONWebservice(this.context, url, params);
                JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                if (!this.silencioso) {
                    mProgressDialog.setMax(array.size());
                    this.max = array.size();
                }

                // The clear runs only after the list has been fetched and parsed, so a failed
                // request never reaches the delete.
                if (this.apagaSecoes){
                    DBSecao.apagarSecoes();
                }
                // publishProgress gets the zero-based index, so with 10 rows the bar moves from 0
                // to 9.
                for (int i = 0; i < array.size() && !isCancel; i++) {
                    publishProgress(i);
                    JsonObject jobjectPedido = array.get(i).getAsJsonObject();
                    Secao secao = new Secao(jobjectPedido);
                    DBSecao.gravarSecao(secao);
                    this.secoes.add(secao);
                }
            } else {
                conn = Global.getGlobal().getConnection(this.context);
                DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
                TJSONArray jsonArray = tServerMethods.GetJSONListaEstoqueAereoSecao2(params);
                if (!this.silencioso) {
                    mProgressDialog.setMax((int) jsonArray.size());
                    this.max = (int) jsonArray.size();
                }
                if (this.apagaSecoes){
                    DBSecao.apagarSecoes();
                }
                for (int i = 0; i < jsonArray.size() && !isCancel; i++) {
                    publishProgress(i);
                    TJSONObject jobjectSecao = jsonArray.getAsJsonObject(i);
                    Secao secao = new Secao(jobjectSecao);
                    DBSecao.gravarSecao(secao);
                    this.secoes.add(secao);
                }
            }
            System.gc();
            // This is also reached after a cancel, so the rows written so far, and the delete when
            // apagaSecoes is set, are marked successful.
            BancoDeDados.setTransactionSuccessful();
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        } finally {
            // conn stays null on the site path, so only a DataSnap session is ever closed here.
            if (conn != null)
                conn.CloseSession();
            BancoDeDados.endTransaction();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.silencioso)
            return;
        mProgressDialog.setProgress(values[0]);
        progresso = values[0];
        pb.setMax(this.max);
        pb.setProgress(this.progresso);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (!this.silencioso)
            mProgressDialog.dismiss();
        // doInBackground returns true after a cancel as well, so the flag is checked too; a failed
        // run triggers no retry prompt here.
        if (!this.isCancel && aBoolean) {
            if (this.runnable != null) {
                this.runnable.run();
            }
        }
    }

    public ArrayList<Secao> getLista(){
        return this.secoes;
    }

}
