/*
 * Downloads product groups from the server and saves each one into the local database inside a
 * single transaction, while a horizontal progress dialog shows progress and offers a Cancelar
 * button. Constructing the task starts it. onPreExecute builds the dialog, and doInBackground then
 * fetches the groups, either page by page from the site webservice or in one DataSnap proxy call.
 * onPostExecute either offers a retry or passes the same callback on to JsonDoca. The isCancel
 * flag, set by the dialog button, is checked between pages and between records, and groups saved
 * before a cancel are still committed.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBGrupo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.GrupoProduto;
import br.com.dravotec.wms2.beans.KeyValue;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonGrupo extends AsyncTask<String, KeyValue, Boolean> {

    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private Activity context;
    private SGIRunnable<String> runnable;

    /**
     * Asks the user whether to retry. Choosing "Tentar Novamente" builds a fresh JsonGrupo with
     * the same activity and callback, and that starts a new sync because the constructor calls
     * execute; an AsyncTask instance can be executed only once.
     */
    public void mensagem() {
        Runnable runnableMsg = new Runnable() {
            @Override
            public void run() {
                new JsonGrupo(context, runnable);
            }
        };
        Runnable runnableMsgCancel = new Runnable() {
            @Override
            public void run() {
            }
        };

        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Grupos.", runnableMsg, null, "Tentar Novamente", "Cancelar");
    }

    /**
     * execute runs at the end of construction, so callers only need to create the object; context
     * and runnable are assigned first because the later callbacks read them.
     */
    public JsonGrupo(Activity context,SGIRunnable<String> runnable) {
        super();
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Grupos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... aurl) {

        DSRESTConnection connection = null;
        DSProxy.TServerMethods1 tServerMethods1Client;
        TJSONArray jsa;

        boolean isSucess = false;

        connection = Global.getGlobal().getConnection(context);
        tServerMethods1Client = new DSProxy.TServerMethods1(connection);

        // Every group written from here on belongs to one transaction. It is committed only when
        // setTransactionSuccessful is reached, so an exception at any point leaves endTransaction
        // in finally to discard every group from this run.
        BancoDeDados.beginTransaction();
        try {
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                boolean continuar = true;
                int contador = 0;
                int offset = 0;
                int totalSincronizado = 0;
                int limit = 1000;
                // busca paginada: continua enquanto a página vier completa
                while (continuar && !isCancel) {
                    publishProgress(new KeyValue("Buscando...", contador + ""));

                    TJSONObject jsonParams = new TJSONObject();
                    jsonParams.addPairs("limit", limit + "");
                    jsonParams.addPairs("offset", offset);
                    jsonParams.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                    String url = f.urlSite(connection.getHost());

                    String result = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/grupos", jsonParams);
                    JsonArray jsonArray = JsonParser.parseString(result).getAsJsonArray();
                    continuar = jsonArray.size() == limit;
                    offset += limit;
                    totalSincronizado += jsonArray.size();
                    // The maximum grows to the running total after each page, so it stays at or
                    // above contador, which counts records across all pages rather than within the
                    // current one.
                    mProgressDialog.setMax(totalSincronizado);

                    for (int i = 0; i < jsonArray.size() && !isCancel; i++) {
                        contador++;
                        publishProgress(new KeyValue("Atualizando Grupos...", contador + ""));
                        JsonObject jo = jsonArray.get(i).getAsJsonObject();
                        DBGrupo.gravarGrupo(new GrupoProduto(jo));
                    }

                }
            }else{
                // The non-site path gets the whole list in one call, so the progress value is
                // simply the index in that list.
                jsa = tServerMethods1Client.GetJSONListaGrupos();

                mProgressDialog.setMax((int) jsa.size());

                for (int i = 0; i < jsa.size() && !isCancel; i++) {
                    publishProgress(new KeyValue("Atualizando Grupos...", i + ""));
                    TJSONObject jo = jsa.getAsJsonObject(i);
                    DBGrupo.gravarGrupo(new GrupoProduto(jo));
                }
            }

            BancoDeDados.setTransactionSuccessful();
            isSucess = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.CloseSession();
            }
            BancoDeDados.endTransaction();
        }

        return isSucess;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0].key);
        // The value travels as the string form of a count and is parsed back here; it always comes
        // from an int built in doInBackground.
        mProgressDialog.setProgress(Integer.parseInt(values[0].value));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        mProgressDialog.dismiss();
        // A failure offers a retry. A success that was not cancelled continues the chain with
        // JsonDoca. A cancelled success ends with no message and no further task.
        if (!success) {
            mensagem();
        }
        if (!isCancel && success) {
            new JsonDoca(context,runnable);
        }

    }
}
