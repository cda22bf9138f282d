/*
 * Fetches one conference volume by id through the DataSnap proxy and stores it locally with the
 * lookup data it needs, all inside one database transaction opened on the background thread.
 * Sections are loaded only when none are stored and suppliers only when the autocomplete list has
 * exactly one entry. After that, the volume's embedded products and each company from the server
 * are written. On success the volume id becomes the company's active conference volume. A spinner
 * dialog shows progress and offers a Cancelar button, and the outcome goes to OnResult.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConferenciaNota2Volume;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonConferenciaNota2Volume extends AsyncTask<String, String, ConferenciaNota2Volume> {

    private ProgressDialog mProgressDialog;
    /**
     * The Cancelar button sets isCancel on the UI thread, and the section, supplier and product
     * loops poll it. atualizacao decides whether a caught exception resets the active volume.
     */
    private boolean isCancel = false, atualizacao;
    private Activity context;
    public String erro;
    private int idConfVolume;

    public JsonConferenciaNota2Volume.OnResult onResult;

    public JsonConferenciaNota2Volume(Activity context, int idConfVolume, boolean atualizacao, JsonConferenciaNota2Volume.OnResult onResult) {
        this.context = context;
        this.atualizacao = atualizacao;
        this.idConfVolume = idConfVolume;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Volume...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside touches cannot close the dialog, so Cancelar is the only way to
        // ask for a stop.
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });

        mProgressDialog.show();

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // Every publishProgress call here passes exactly one string, which becomes the dialog
        // message.
        mProgressDialog.setMessage(values[0]);

    }


    @Override
    protected ConferenciaNota2Volume doInBackground(String... strings) {

        // The transaction begins before the try so that the finally always ends it. Every step up
        // to salvar runs before setTransactionSuccessful, so an early return or an exception
        // leaves the transaction unmarked.
        BancoDeDados.beginTransaction();

        DSRESTConnection conn = null;

        try {

            conn = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);

            TJSONObject json = proxy.GetJSONConferenciaNota2VolumeEstoque(idConfVolume);

            if (json == null) {
                // This return, like the cancel returns below, leaves only through the finally, so
                // the reset that follows the try is skipped.
                erro = "NAO_ECONTRADO";
                return null;
            }

           ConferenciaNota2Volume cb = new ConferenciaNota2Volume(json, App.TIPO_JSON.PADRAO);

            DBConferenciaNota2Volume.gravarConferenciaNota2Volume(cb);

            publishProgress( "Gravando ConferenciaNota2Volume...(1/1)");

            if (DBSecao.getNumeroSecoes() == 0) {

                publishProgress( "Gravando Seções...");

                TJSONArray array2 = proxy.GetJSONListaSecoes2("", "", "", "", 0);

                // The table is cleared even when the server returns no sections.
                DBSecao.apagarSecoes();

                if (array2 != null && array2.size() > 0) {

                    for (int i = 0; i < array2.size(); i++) {

                        publishProgress( "Gravando Secoes...(" + (i + 1) + "/" + array2.size() + ")");

                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject obj = array2.getAsJsonObject(i);

                        Secao secao = new Secao(obj);

                        DBSecao.gravarSecao(secao);


                    }


                }

            }


            // Suppliers are written over whatever is stored, without clearing existing rows first.
            if (DBFornecedor.getTodosFornecedoresAutoComplete().size() == 1) {

                 publishProgress( "Gravando Fornecedores...");

                TJSONArray arrayFornecedor = proxy.GetJSONListaFornecedores();

                if (arrayFornecedor != null && arrayFornecedor.size() > 0) {

                    for (int i = 0; i < arrayFornecedor.size(); i++) {

                        publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + arrayFornecedor.size() + ")");

                        if (isCancel) {
                            erro = "CANCELADO";
                            return null;
                        }

                        TJSONObject obj = arrayFornecedor.getAsJsonObject(i);

                        Fornecedor fornecedor = new Fornecedor(obj);

                        DBFornecedor.gravarFornecedor(fornecedor);


                    }


                }

            }

            // Products come from the volume's own PRODUTOS array rather than from a separate proxy
            // call.
            TJSONArray array = json.getJSONArray("PRODUTOS");


            for (int i = 0; i < array.size(); i++) {

                publishProgress( "Gravando Produtos...(" + (i + 1) + "/" + array.size() + ")");

                if (isCancel) {
                    erro = "CANCELADO";
                    return null;
                }

                TJSONObject obj = array.getAsJsonObject(i);

                Produto produto = new Produto(obj);

                DBProduto.gravarProdutos2(produto);

            }

            TJSONArray arrayEmpresa = proxy.GetJSONListaEmpresas();

            // Company rows are written without a cancel check.
            for (int i = 0; i < arrayEmpresa.size(); i++) {

                TJSONObject objEmpresa = arrayEmpresa.getAsJsonObject(i);

                Empresa empresa = new Empresa();
                empresa.carregarJSON(objEmpresa);
                DBEmpresa.gravarEmpresas(empresa);

            }

            // Reload the company, mark this volume as active and save it, all still inside the
            // transaction.
            Global.getGlobal().getEmpresa().atualizar();

            Global.getGlobal().getEmpresa().setCONFERENCIA_VOLUME_ATIVO(cb.getID_CONF_VOLUME());

            Global.getGlobal().getEmpresa().salvar();

            BancoDeDados.setTransactionSuccessful();

            return cb;

        } catch (DBXException e) {

            e.printStackTrace();
            erro = "FALHA";

        } catch (Exception ex) {

            ex.printStackTrace();

            erro = "FALHA";

        } finally {

            if (conn != null) conn.CloseSession();

            BancoDeDados.endTransaction();

        }

        // Só chega aqui após uma falha: desativa o volume quando não é atualização
        if (!this.atualizacao) {

            // Runs after endTransaction, outside the transaction, and only when an exception was
            // caught; it stores 0 as the active volume.
            Global.getGlobal().getEmpresa().atualizar();

            Global.getGlobal().getEmpresa().setCONFERENCIA_VOLUME_ATIVO(0);

            Global.getGlobal().getEmpresa().salvar();

        }

        return null;
    }

    @Override
    protected void onPostExecute(ConferenciaNota2Volume result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the callback, whatever the outcome.
        mProgressDialog.dismiss();

        // On failure the second argument to onFail is always null, since it is the null result.
        // erro is then "NAO_ECONTRADO", "CANCELADO" or "FALHA".
        if (onResult != null)
            if (result == null)
                onResult.onFail(erro, result);
            else onResult.onSuccess(result);

    }

    public interface OnResult {
        void onSuccess(ConferenciaNota2Volume conferenciaNota2Volume);

        void onFail(String erro, ConferenciaNota2Volume conferenciaNota2Volume);
    }

}
