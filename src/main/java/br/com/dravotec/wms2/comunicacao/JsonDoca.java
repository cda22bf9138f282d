/*
 * Replaces the local dock table with the server's list inside one database transaction, showing a
 * cancelable horizontal progress dialog, and on success chains to the subgroup sync. With site
 * sync enabled, docks are pulled from an HTTP endpoint in pages of 1000, using the DataSnap
 * connection's host. Otherwise one DataSnap call returns the full list. A failure offers a retry
 * that starts a new JsonDoca with the same callback. A cancel commits nothing and starts no
 * further sync.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBDoca;
import br.com.dravotec.wms2.beans.Doca;
import br.com.dravotec.wms2.beans.Global;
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

/**
 * @descricao
 *     Classe responsável em integra as informações referente as docas do sistema
 */
public class JsonDoca extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;
    private Activity context;
    private boolean isCancel = false;
    /**
     * Passed on unchanged to the retry and to JsonSubgrupoProduto; this class never runs it
     * itself.
     */
    private SGIRunnable<String> runnable;

    private boolean sincronizacaoTotal = false;

    public JsonDoca(Activity context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    /**
     * The retry builds a fresh task, since an AsyncTask instance can be executed only once;
     * Cancelar does nothing further.
     */
    public void mensagem() {
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Docas.",
                () -> new JsonDoca(context, runnable), null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Docas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Cancelling only raises isCancel; the loops check it between records and pages, so the
        // current request or write finishes first.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    /**
     * @descricao
     *     Conectando-se no servidor para coleta de informações
     */
    @Override
    protected Boolean doInBackground(String... parametros) {
        //region CONEXÃO COM O SERVIDOR
        DSRESTConnection conexao = Global.getGlobal().getConnection(context);
        // The connection is opened in both modes: the DataSnap path calls its methods, and the
        // site path only reads its host to build the URL.
        DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
        //endregion

        //region BANCO LOCAL
        BancoDeDados.beginTransaction();
        //endregion

        try {
            //region TRATANDO OS DADOS RETORNADOS DO SERVIDOR
            DBDoca.deletar();

            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                boolean possuiRegisto = true;
                // limit is sent as a string and offset as a number, and the current user's code
                // goes with each page request.
                int limit = 1000;
                int offset = 0;
                int qtdTotal = 0;
                int pos = 0;

                // Paging stops once a page returns fewer than 1000 rows. For 2500 docks the
                // offsets are 0, 1000 and 2000, and the last page of 500 ends the loop. For
                // exactly 2000, a third request returns 0 rows and ends it.
                while (possuiRegisto && !isCancel) {
                    publishProgress(new KeyValue("Buscando...", pos + ""));

                    //region PARÂMETROS
                    TJSONObject parametro = new TJSONObject();
                    parametro.addPairs("limit", limit + "");
                    parametro.addPairs("offset", offset);
                    parametro.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                    //endregion

                    String url = f.urlSite(conexao.getHost());
                    String resposta = f.postJSONWebservice(context, url + "/api/sincronizacao-ws/docas", parametro);
                    JsonArray registros = JsonParser.parseString(resposta).getAsJsonArray();

                    //region VERIFICAR SE É O FINAL DOS REGISTROS
                    possuiRegisto = registros.size() == 1000;
                    //endregion

                    //region MOVIMENTANDO POSIÇÃO/OFFSET
                    offset += limit;
                    //endregion

                    //region TRATANDO OS REGISTROS
                    qtdTotal += registros.size();
                    // The maximum grows page by page, so it covers only the records fetched so
                    // far; after two full pages it is 2000 even if a third page follows.
                    mProgressDialog.setMax(qtdTotal);
                    for (int i = 0; i < registros.size() && !isCancel; i++) {
                        // pos counts records across all pages, so the progress value keeps rising
                        // from one page to the next.
                        pos++;
                        publishProgress(new KeyValue("Atualizando Docas...", pos + ""));

                        JsonObject objeto = registros.get(i).getAsJsonObject();

                        Doca item = new Doca(objeto);

                        DBDoca.gravar(item);
                    }
                    //endregion
                }
            } else {
                //region SINCRONIZANDO DOCAS
                TJSONArray listaLocal = servidor.GetJSONListaDocas();
                // Here the maximum is known up front, because the whole list arrives in one call.
                mProgressDialog.setMax((int) listaLocal.size());
                for (int x = 0; x < listaLocal.size() && !isCancel; x++) {
                    // x starts at 0, so the bar shows one less than the number of records written
                    // so far.
                    publishProgress(new KeyValue("Atualizando Docas...", x + ""));
                    TJSONObject objetoLocal = listaLocal.getAsJsonObject(x);
                    Doca item = new Doca(objetoLocal);
                    DBDoca.gravar(item);
                }
                //endregion
            }

            // The earlier DBDoca.deletar() is inside this transaction, so an exception or a
            // cancel rolls back the deletion and the old docks remain.
            if (!isCancel)
                BancoDeDados.setTransactionSuccessful();
            //endregion
        } catch (Exception ex) {
            // Any exception returns false without the transaction being marked successful, and
            // onPostExecute then offers the retry dialog.
            ex.printStackTrace();
            return false;
        } finally {
            if (conexao != null)
                conexao.CloseSession();
            // Runs after the session is closed and on every path, including cancel and exception.
            BancoDeDados.endTransaction();
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);

        mProgressDialog.setMessage(values[0].key);
        // The progress value travels as text inside KeyValue and is parsed back to an int here on
        // the UI thread.
        mProgressDialog.setProgress(Integer.parseInt(values[0].value));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A cancelled run returns true, so it neither shows the retry dialog nor starts the next
        // sync; only a completed, uncancelled run chains to JsonSubgrupoProduto.
        mProgressDialog.dismiss();

        //region CASO TENHA FALHA
        if (!result) {
            mensagem();
        }
        //endregion

        //region CASO O USUÁRIO CONCLUIA A OPERAÇÃO
        if (!isCancel && result)
            new JsonSubgrupoProduto(context, runnable);
        //endregion
    }
}
