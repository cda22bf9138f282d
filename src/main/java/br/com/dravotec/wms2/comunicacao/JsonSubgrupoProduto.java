/*
 * Fetches product subgroups and writes each one into the local database inside one transaction.
 * When the run succeeds and was not cancelled, it starts JsonEstoqueAereo with the same callback.
 * Via the site, rows come from a paged JSON POST sent to the DataSnap connection's host and
 * filtered by the current user's employee code. Otherwise a single DataSnap call returns the whole
 * list. Progress travels as KeyValue pairs of a message and a count as text, which
 * onProgressUpdate parses back. A failure offers a retry that builds a fresh task.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBSubgrupo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.beans.SubgrupoProduto;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonSubgrupoProduto extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private Activity context;
    private SGIRunnable<String> runnable;

    public JsonSubgrupoProduto(Activity context, SGIRunnable<String> runnable){
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    public void mensagem(){
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                new JsonSubgrupoProduto(context, runnable);
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
            }
        };
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Subgrupos.",callback, null
                ,"Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Create a new progress dialog
        mProgressDialog = new ProgressDialog(context);
        //Set the progress dialog to display a horizontal progress bar
        mProgressDialog.setMessage("Atualizando Subgrupos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //Set the progress dialog to not be cancelable
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The connection is opened on both paths, because the site URL is built from its host.
        DSRESTConnection conn = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 tServerMethods = new DSProxy.TServerMethods1(conn);
        BancoDeDados.beginTransaction();
        try {
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()){
                boolean proximoLote = true;
                int offset = 0;
                int i = 0;
                int total = 0;
                // A full page of 1000 means more may follow. With 2300 rows the pages hold 1000,
                // 1000 and 300 at offsets 0, 1000 and 2000, and the short page ends the loop. With
                // exactly 2000 rows, a third request returns 0 rows and ends it.
                int tamanhoLote = 1000;
                while (proximoLote && !isCancel) {
                    // i is the running count across all pages, so the bar keeps its position while
                    // the next page loads.
                    publishProgress(new KeyValue("Buscando...",  i + ""));
                    TJSONObject params = new TJSONObject();
                    params.addPairs("limit", tamanhoLote + "");
                    params.addPairs("offset", offset);
                    params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                    String host = f.urlSite(conn.getHost());
                    String url = host + "/api/sincronizacao-ws/subgrupos";
                    String json = f.postJSONWebservice(context, url, params);

                    JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                    proximoLote = (array.size() == tamanhoLote);
                    offset += tamanhoLote;
                    total += array.size();
                    // The maximum grows as each page arrives, because the full count is not known
                    // in advance; after the second page above it is 2000.
                    mProgressDialog.setMax(total);
                    for (int w = 0; w < array.size() && !isCancel; w++) {
                        i ++;
                        publishProgress(new KeyValue("Atualizando Subgrupos...", i + ""));
                        JsonObject jobjectProdutoPai = array.get(w).getAsJsonObject();
                        SubgrupoProduto subgrupo = new SubgrupoProduto(jobjectProdutoPai);
                        DBSubgrupo.gravarGrupo(subgrupo);
                    }
                }
            }else{
                TJSONArray array = tServerMethods.GetJSONListaSubgrupos();
                mProgressDialog.setMax((int)array.size());
                // The index is zero-based here, while the paged path counts from 1.
                for(int i=0; i < array.size() && !isCancel;i++){
                    publishProgress(new KeyValue("Atualizando Subgrupos...",  i + ""));
                    TJSONObject tjsonObject = array.getAsJsonObject(i);
                    SubgrupoProduto subgrupo = new SubgrupoProduto(tjsonObject);
                    DBSubgrupo.gravarGrupo(subgrupo);
                }
            }
            // Also reached after a cancel, so the subgroups written so far are marked successful.
            BancoDeDados.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if(conn != null)
                conn.CloseSession();
            BancoDeDados.endTransaction();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0].key);
        // Values are always built from an int, so parseInt receives a decimal string.
        mProgressDialog.setProgress(Integer.parseInt(values[0].value));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        if(!aBoolean) {
            mensagem();
        }
        // A cancelled run returns true but is filtered out here, so the chain to the aerial-stock
        // download continues only after a complete run.
        if(!isCancel && aBoolean){
            new JsonEstoqueAereo(context, runnable);
        }
    }
}
