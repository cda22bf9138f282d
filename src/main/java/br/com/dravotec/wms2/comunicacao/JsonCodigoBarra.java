/*
 * Downloads barcode records from the server and writes them into the local database inside one
 * transaction, while a horizontal progress dialog shows the count. Creating the object starts the
 * task at once. The records come either from the site web service in pages of 1000 or from one
 * proxy call that returns the whole list, chosen by the company's `sincronizacaoViaSITE()`. On
 * failure a dialog offers to retry, and the retry builds a new task with the same arguments. On
 * success, and only if the user did not cancel, it starts the next sync step,
 * `JsonSelecaoProdMotivo`, and hands on the same `runnable`.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.beans.CodigoBarra;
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

public class JsonCodigoBarra extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;
    private Activity context;
    private boolean isCancel = false;
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    /**
     * Calls `execute()` itself, so the caller only constructs the object, and must do so on the UI
     * thread as AsyncTask requires. `runnable` is not used here; it is only passed on to the next
     * step or to a retry.
     */
    public JsonCodigoBarra(Activity context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        execute();
    }

    /**
     * A retry needs a brand-new task because an AsyncTask instance can run only once. The cancel
     * button gets null, so choosing it ends the sync chain.
     */
    public void mensagem() {
        Runnable reexecutar = new Runnable() {
            @Override
            public void run() {
                new JsonCodigoBarra(context, sincronizacaoTotal, runnable);
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {

            }
        };
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Codigos de barra.", reexecutar, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Codigos de barra");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be dismissed with back. The only way to stop is the Cancelar button,
        // which sets `isCancel`.
        mProgressDialog.setCancelable(false);
        //Adicionando botão cancelar
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The background loops read this flag only between records, so a request already
                // in progress still finishes.
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 servicos = new DSProxy.TServerMethods1(connection);

        // The transaction opens before the `try` block and `finally` always ends it. If any
        // exception is thrown, `setTransactionSuccessful` is never reached and every row written
        // in this run is rolled back.
        BancoDeDados.beginTransaction();
        BancoDeDados.limparCache();

        try {

            if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
                boolean haMaisItens = true;
                int contador = 0;
                int offset = 0;
                int quantTotal = 0;

                while (haMaisItens && !isCancel) {
                    publishProgress(new KeyValue("Buscando...", contador + ""));
                    TJSONObject parametros = new TJSONObject();
                    parametros.addPairs("limit", 1000 + "");
                    parametros.addPairs("offset", offset);
                    parametros.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                    String urlSite = f.urlSite(connection.getHost());

                    JsonArray listaCodigoBarra = JsonParser.parseString(f.postJSONWebservice(context, urlSite + "/api/sincronizacao-ws/codigos-barra", parametros)).getAsJsonArray();

                    // A full page of 1000 means more may follow. For example, 2500 records come
                    // back as pages of 1000, 1000 and 500, and the short third page ends the loop.
                    // A total of exactly 2000 needs a third request that returns an empty page.
                    haMaisItens = listaCodigoBarra.size() == 1000;
                    offset += 1000;
                    quantTotal += listaCodigoBarra.size();

                    // The maximum grows page by page to the number received so far. `contador`
                    // runs across all pages, so the bar reaches the end of each page.
                    mProgressDialog.setMax(quantTotal);

                    for (int i = 0; i < listaCodigoBarra.size() && !isCancel; i++) {
                        contador++;

                        publishProgress(new KeyValue("Atualizando Códigos de barra...", contador + ""));

                        JsonObject objetoJsonCodigoBarra = listaCodigoBarra.get(i).getAsJsonObject();
                        CodigoBarra cod = new CodigoBarra(objetoJsonCodigoBarra);

                        DBCodigoBarra.gravar(cod);
                    }
                }
            } else {
                // Everything arrives in one call. Progress here uses the index `i`, so the bar
                // tops out at size minus one.
                TJSONArray listaCodigoBarra = servicos.GetJSONListaCodigosBarra();
                mProgressDialog.setMax(new Long(listaCodigoBarra.size()).intValue());

                for (int i = 0; i < listaCodigoBarra.size() && !isCancel; i++) {
                    publishProgress(new KeyValue("Atualizando Códigos de barra...", i + ""));

                    TJSONObject objetoJsonCodigoBarra = listaCodigoBarra.getAsJsonObject(i);
                    CodigoBarra cod = new CodigoBarra(objetoJsonCodigoBarra);

                    DBCodigoBarra.gravar(cod);
                }
            }

            // This is also reached after a cancel, because the loops just stop. The rows already
            // written are committed and the method returns true.
            BancoDeDados.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // A false result makes onPostExecute offer a retry instead of running the next
            // step.
            return false;
        } finally {
            if (connection != null)
                connection.CloseSession();
            BancoDeDados.endTransaction();
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0].key);
        // Every progress value is built from an int, so parsing it back cannot fail.
        mProgressDialog.setProgress(Integer.parseInt(values[0].value));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        // A false result shows the retry dialog. A true result after a cancel does nothing, so the
        // chain of sync steps stops there.
        if (!aBoolean) {
            mensagem();
        } else if (!isCancel) {
            new JsonSelecaoProdMotivo(context, false, runnable);
        }
    }

}
