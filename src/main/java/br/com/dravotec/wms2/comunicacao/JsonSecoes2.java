/*
 * Synchronises the local table of aerial-stock sections from the server inside one database
 * transaction, as an AsyncTask that each constructor starts at once by calling execute().
 * onPreExecute builds a progress dialog whose Cancelar button sets isCancel, which doInBackground
 * checks between records. Depending on the company settings, doInBackground reads either the
 * site's web API or the DataSnap proxy, paged or in one call, and writes each record through
 * DBSecao. onProgressUpdate shows the progress on the dialog. onPostExecute either chains to the
 * brand sync (JsonMarca) with the same runnable or offers a retry through mensagem.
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
import br.com.dravotec.wms2.beans.KeyValue;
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
public class JsonSecoes2 extends AsyncTask<String, KeyValue, Boolean> {

    /**
     * Created in onPreExecute even when silencioso is true, because doInBackground calls setMax on
     * it in the paged branches.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Request filter for the one-shot legacy call; the paged branches build their own request
     * objects per page instead.
     */
    private TJSONObject params;
    private Activity context;
    /**
     * isCancel is set only by the dialog's Cancelar button and is checked by every fetch and write
     * loop.
     */
    private boolean isCancel = false, silencioso;
    private ProgressBar pb;
    private SGIRunnable<String> runnable;
    private Integer progresso, max;
    private boolean sincronizacaoTotal = false;
    /**
     * When true the local sections are deleted once, inside the same transaction, after the first
     * page arrives.
     */
    private boolean apagaSecoes;

    /**
     * Filled only by the legacy single-call branch of doInBackground.
     */
    private ArrayList<Secao> secoes = new ArrayList<>();

    /**
     * Full-sync form: it is the only constructor that keeps a runnable, which is passed on to
     * JsonMarca and selects the first retry path in mensagem.
     */
    public JsonSecoes2(Activity context, SGIRunnable<String> runnable, boolean silencioso, boolean apagaSecoes) {
        this.context = context;
        this.runnable = runnable;
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = apagaSecoes;
        params = new TJSONObject();
        params.addPairs("TIPO", 2);
        // Starting from the constructor means the object must be built on the UI thread, and each
        // instance runs only once.
        execute();
    }

    /**
     * Reuses a caller-built filter as it is; mensagem uses this form to retry with the same
     * params.
     */
    public JsonSecoes2(Activity context, TJSONObject params, boolean silencioso) {
        pb = new ProgressBar(context);
        this.silencioso = silencioso;
        this.apagaSecoes = false;
        this.context = context;
        this.params = params;
        execute();
    }

    /**
     * Builds a search filter from the given fields, with TIPO fixed to 2; it never deletes local
     * sections.
     */
    public JsonSecoes2(Activity context,String pesquisa, String codSec, String descricao, String rua, String ocupado, int id, int idLocalEstoque, boolean silencioso) {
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

    /**
     * Filter on a single section code, with TIPO 2 and no deletion.
     */
    public JsonSecoes2(Activity context, String codSec, boolean silencioso) {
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
     * Offers a retry that builds a new task with the same settings: the full sync (the constructor
     * with a runnable) keeps its runnable and apagaSecoes; the others reuse their params.
     */
    public void mensagem() {
        if (runnable != null)
            f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções", () -> new JsonSecoes2(context, runnable, silencioso, apagaSecoes), null, "Tentar Novamente", "Cancelar");
        else if (params.getInt("TIPO") == 2)
            f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Seções", () -> new JsonSecoes2(context, params, silencioso), null, "Tentar Novamente", "Cancelar");

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Seções do Estoque Aéreo");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Only sets the flag; the loops stop at their next check, and onPostExecute then skips
        // both the next step and the retry.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        if (!silencioso) mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        // Started before the try so that the finally block always ends it, whether the fetch
        // returns, fails or is cancelled.
        BancoDeDados.beginTransaction();
        try {
            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                //INICIO -> SINCRONIZAÇÃO VIA SITE, UTILIZADO PARA MONTAR O ARRAY LISTA ESTOQUE AERO DO SITE
                {
                    params.addPairs("limit", 9999999);
                    params.addPairs("offset", 0);
                    String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                    int total = 0;
                    boolean contemMais = true;
                    int count = 0, offset = 0;
                    // busca em páginas de 1000 registros
                    while (contemMais && !isCancel) {
                        publishProgress(new KeyValue("Buscando...", "" + count));
                        // A new object for each page, so the request sends only limit, offset and
                        // cod_func.
                        TJSONObject params = new TJSONObject();
                        params.addPairs("limit", 1000 + "");
                        params.addPairs("offset", offset);
                        params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                        JsonArray itens = JsonParser.parseString(f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/secoes", params)).getAsJsonArray();
                        // A page of exactly 1000 means there may be more; with exactly 2000
                        // sections a third request returns 0 and ends the loop.
                        contemMais = itens.size() == 1000;
                        offset += 1000;

                        total = total + itens.size();
                        // The maximum grows page by page, because the overall total is not known
                        // in advance.
                        mProgressDialog.setMax(total);

                        // Deleting after a page has been fetched means an early request failure
                        // throws before anything is deleted.
                        if (apagaSecoes) {
                            DBSecao.apagarSecoes();
                            apagaSecoes = false;
                        }

                        for (int i = 0; i < itens.size() && (!isCancel); i++) {
                            // count runs across all pages, so the progress keeps climbing against
                            // the growing maximum.
                            count++;
                            publishProgress(new KeyValue("Atualizando Seções do Estoque Aéreo...", "" + count));
                            JsonObject itemJSON = itens.get(i).getAsJsonObject();
                            Secao secao = new Secao(itemJSON);
                            DBSecao.gravarSecao(secao);
                        }
                    }
                }
                //FIM -> SINCRONIZAÇÃO VIA SITE -> TABELA -> LISTA ESTOQUE AERO

            } else {

                // A missing or non-numeric version parses as 0 and so takes the legacy branch.
                int versao = f.parseIntDef(Global.getGlobal().getEmpresa().getVERSAO_WEBSERVICE(), 0);

                // Webservice versions from 803 page through the server method with the same
                // 1000-row logic as the site branch, using upper-case keys.
                if (versao >= 803) {
                    boolean contemMais = true;
                    int count = 0, offset = 0, total = 0;
                    // busca em páginas de 1000 registros
                    while (contemMais && !isCancel) {
                        publishProgress(new KeyValue("Buscando...", "" + count));
                        TJSONObject j = new TJSONObject();
                        j.addPairs("LIMIT", 1000 + "");
                        j.addPairs("OFFSET", offset);
                        j.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                        TJSONArray itens = sm.GetJSONListaEstoqueAereoSecaoPaginado(j);
                        contemMais = itens.size() == 1000;
                        offset += 1000;

                        total = total + (int) itens.size();
                        mProgressDialog.setMax(total);

                        if (apagaSecoes) {
                            DBSecao.apagarSecoes();
                            apagaSecoes = false;
                        }

                        for (int i = 0; i < itens.size() && (!isCancel); i++) {
                            count++;
                            publishProgress(new KeyValue("Atualizando Seções do Estoque Aéreo...", "" + count));
                            TJSONObject item = itens.getAsJsonObject(i);
                            Secao secao = new Secao(item);

                            DBSecao.gravarSecao(secao);
                        }
                    }


                } else {
                    // Older webservices return every matching section in a single call, filtered
                    // by the params field.
                    TJSONArray itens = sm.GetJSONListaEstoqueAereoSecao2(params);
                    // The maximum is set only when the dialog is shown; max is stored but not read
                    // again in this class.
                    if (!silencioso) {
                        mProgressDialog.setMax((int) itens.size());
                        max = (int) itens.size();
                    }

                    if (apagaSecoes)
                        DBSecao.apagarSecoes();

                    for (int i = 0; i < itens.size() && (!isCancel); i++) {
                        // The progress is 1-based here, so the last record shows as itens.size().
                        publishProgress(new KeyValue("Atualizando Seções do Estoque Aéreo...", "" + (i + 1)));
                        TJSONObject item = itens.getAsJsonObject(i);
                        Secao secao = new Secao(item);

                        DBSecao.gravarSecao(secao);
                        // Only this branch keeps the parsed sections for getLista.
                        secoes.add(secao);
                    }
                }
            }

            // Success is reported even when the user cancelled, but the rows written before the
            // cancel are rolled back along with the deletion.
            System.gc();
            if (!isCancel)
                BancoDeDados.setTransactionSuccessful();
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs for every outcome: the DataSnap session is closed and the transaction is ended.
            if (connection != null) connection.CloseSession();
            BancoDeDados.endTransaction();
        }
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        // In silent mode the dialog was never shown, so updates are ignored.
        if (silencioso) return;
        mProgressDialog.setMessage(values[0].key);
        // The value carries the running count as text; anything that does not parse shows as 0.
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (!silencioso) mProgressDialog.dismiss();
        // The next sync step (brands) runs only when the sync was neither cancelled nor failed; a
        // failure offers the retry.
        if (!isCancel) {
            if (success) {
                new JsonMarca(context, false, runnable);
            } else {
                mensagem();
            }
        }
    }

    /**
     * Empty after a paged or site sync, because only the legacy branch adds to it.
     */
    public ArrayList<Secao> getLista() {
        return secoes;
    }


}
