/*
 * Fetches aerial-stock sections for a search filter and writes them to the local database in one
 * transaction, as an AsyncTask that each constructor starts by calling execute(). It makes a
 * single request of limit 300 at offset 0, through either the site's web API or the DataSnap proxy
 * depending on the company settings, and adds the company code to the filter. Each record is saved
 * through DBSecao and also kept in a list that the caller can read with getLista. On success it
 * chains to JsonMarca; unlike the full sync, a failure here shows no retry.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

//CLASSE que irá sincronizar as seções
public class JsonSecoesPesquisa extends AsyncTask<String, Integer, Boolean> {

    public ProgressDialog mProgressDialog;

    /**
     * Mutated by doInBackground, which adds limit, offset and the company code to this same
     * object.
     */
    private TJSONObject params;
    private Activity context;
    private boolean isCancel = false, silencioso;
    private ProgressBar pb;
    private SGIRunnable<String> runnable;
    private Integer progresso, max;
    private boolean sincronizacaoTotal = false;
    private boolean apagaSecoes;

    private ArrayList<Secao> secoes = new ArrayList<>();

    /**
     * Sets TIPO to 2 like the other constructors, so mensagem's TIPO 1 retry path is reached only
     * through params supplied by a caller.
     */
    public JsonSecoesPesquisa(Activity context, SGIRunnable<String> runnable, boolean silencioso, boolean apagaSecoes) {
        this.context = context;
        this.runnable = runnable;
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = apagaSecoes;
        params = new TJSONObject();
        params.addPairs("TIPO", 2);
        execute();
    }

    public JsonSecoesPesquisa(Activity context, TJSONObject params, boolean silencioso) {
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = false;
        this.context = context;
        this.params = params;
        execute();
    }

    public JsonSecoesPesquisa(Activity context, String pesquisa, String codSec, String descricao, String rua, String ocupado, int id, int idLocalEstoque, boolean silencioso) {
        this.context = context;
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = false;
        params = new TJSONObject();
        params.addPairs("PESQUISA", pesquisa);
        params.addPairs("COD_SEC", codSec);
        params.addPairs("DESCRICAO", descricao);
        params.addPairs("RUA", rua);
        params.addPairs("OCUPADO", ocupado);
        params.addPairs("ID", id);
        params.addPairs("ID_LOCAL_ESTOQUE", idLocalEstoque);
        params.addPairs("TIPO", 2);
        execute();
    }

    public JsonSecoesPesquisa(Activity context, String codSec, boolean silencioso) {
        this.context = context;
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = false;
        params = new TJSONObject();
        params.addPairs("COD_SEC", codSec);
        params.addPairs("TIPO", 2);
        execute();
    }

    /**
     * Chooses the retry form by TIPO: 1 rebuilds the full sync with the runnable, 2 reuses the
     * params object. It is not called from onPostExecute.
     */
    public void mensagem() {
        if (params.getInt("TIPO") == 1)
            f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções", () -> new JsonSecoesPesquisa(context, runnable, silencioso, apagaSecoes), null, "Tentar Novamente", "Cancelar");
        else if (params.getInt("TIPO") == 2)
            f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções", () -> new JsonSecoesPesquisa(context, params, silencioso), null, "Tentar Novamente", "Cancelar");

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Seções do Estoque Aéreo");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Sets the flag checked by the save loops; a cancelled run neither chains nor retries.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        if (!silencioso) mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        BancoDeDados.beginTransaction();
        try {
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                //INICIO -> SINCRONIZAÇÃO VIA SITE, UTILIZADO PARA MONTAR O ARRAY LISTA ESTOQUE AERO DO SITE
                {
                    JsonArray itens;
                    // A single page: only the first 300-row window is requested, with no further
                    // offsets.
                    int limit = 300;
                    int offset = 0;
                    params.addPairs("limit", limit);
                    params.addPairs("offset", offset);
                    params.addPairs("cod_emp", Global.getGlobal().getEmpresa().getCOD_EMP());
                    String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                    itens = JsonParser.parseString(f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/secoes", params)).getAsJsonArray();

                    if (!silencioso) {
                        mProgressDialog.setMax(itens.size());
                        max = itens.size();
                    }

                    // Deletion takes place after a successful fetch and inside the transaction.
                    if (apagaSecoes)
                        DBSecao.apagarSecoes();

                    for (int i = 0; i < itens.size() && (!isCancel); i++) {
                        // 0-based, so with 300 records the bar stops at 299 of 300.
                        publishProgress(i);
                        JsonObject itemJSON = itens.get(i).getAsJsonObject();
                        Secao item = new Secao(itemJSON);
                        DBSecao.gravarSecao(item);
                        secoes.add(item);
                    }
                }
                //FIM -> SINCRONIZAÇÃO VIA SITE -> TABELA -> LISTA ESTOQUE AERO

            } else {
                TJSONArray itens;
                int limit = 300;
                int offset = 0;
                params.addPairs("LIMIT", limit);
                params.addPairs("OFFSET", offset);
                params.addPairs("COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());
                // The same legacy server method as the full sync, here given the limit, offset and
                // COD_EMP added just above.
                itens = sm.GetJSONListaEstoqueAereoSecao2(params);

                if (!silencioso) {
                    mProgressDialog.setMax((int) itens.size());
                    max = (int) itens.size();
                }

                if (apagaSecoes)
                    DBSecao.apagarSecoes();

                for (int i = 0; i < itens.size() && (!isCancel); i++) {
                    publishProgress(i);
                    TJSONObject item = itens.getAsJsonObject(i);
                    Secao secao = new Secao(item);

                    DBSecao.gravarSecao(secao);
                    secoes.add(secao);
                }

            }

            System.gc();
            // Marked successful even after a cancel, so the records written before Cancelar was
            // pressed are kept, together with any deletion.
            BancoDeDados.setTransactionSuccessful();
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Always closes the DataSnap session and ends the transaction, which on failure was
            // never marked successful.
            if (connection != null) connection.CloseSession();
            BancoDeDados.endTransaction();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (silencioso) return;
        mProgressDialog.setProgress(values[0]);
        progresso = values[0];
        // max is set in doInBackground only when not silent, which matches this early return.
        pb.setMax(max);
        pb.setProgress(progresso);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (!silencioso) mProgressDialog.dismiss();
        if (!isCancel) {
            // On failure nothing follows; the dialog is closed and no retry is offered.
            if (success) {
                new JsonMarca(context, false, runnable);
            }
        }
    }

    /**
     * Holds every section saved in this run, in server order, once doInBackground has finished.
     */
    public ArrayList<Secao> getLista() {
        return secoes;
    }


}
