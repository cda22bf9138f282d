/*
 * Sends a batch of product field changes to the server in the background. Once the server accepts
 * them, it writes the same new values into the local PRODUTOS table. The request carries the
 * current user, stock location and company from Global, the product code and description, and the
 * caller's ja array as ITENS. A spinner dialog covers the work and OnResult receives the outcome,
 * while erro starts as a generic failure text that only a server MSG replaces. The constructor
 * starts the task, so it must be built on the UI thread.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class AlterarInformacoesProduto extends AsyncTask<String, String, Boolean> {

    // progress dialog
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    public String erro = "";

    // ref obj
    public Produto produto;
    /**
     * Item list sent as ITENS and read again for the local update. Each entry may carry CAMPO2,
     * TIPO and NOVO_VALOR.
     */
    public TJSONArray ja;

    // ref contexto
    private Context context;

    // ref para o retorno de sucesso ou falha
    public OnResult onResult;

    public AlterarInformacoesProduto(Context c, Produto produto, TJSONArray ja, OnResult onResult) {

        context = c;

        this.produto = produto;
        this.ja = ja;

        this.onResult = onResult;

        // chamada padrao de execucao
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // iniciar progress dialog
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando informações...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Preset so that any failure without a non-empty server MSG reports this text. The catch
        // blocks below do not touch erro, so exceptions report it too.
        erro = "Falha ao enviar informações";

        {
            DSRESTConnection conexao = null;

            try {
                // obter a conexao
                conexao = Global.getGlobal().getConnection(context);

                DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conexao);

                TJSONObject object = new TJSONObject();
                object.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                object.addPairs("NOM_FUNC", Global.getGlobal().getUsuario().getNOME_FUNC());
                object.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
                object.addPairs("COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());
                object.addPairs("COD_PROD", produto.getCOD());
                object.addPairs("DESC_PROD", produto.getDESCRICAO());

                // ja goes into the request as is, so the server and the local update below read
                // the same items.
                object.addPairs("ITENS", ja);

                TJSONObject retornoObject = proxy.SetJSONAlteracaoProduto(object);

                // Only SUCESSO equal to S triggers the local update. Any other reply leaves the
                // database untouched.
                if(retornoObject != null && retornoObject.has("SUCESSO") && retornoObject.getString("SUCESSO").equals("S"))
                {
                    ContentValues cv = new ContentValues();
                    // COD_PROD is always present, so cv starts with one entry and the size check
                    // below tells whether any field was added.
                    cv.put("COD_PROD", produto.getCOD());
                    {
                        for (int i = 0 ; i < ja.size() ; i++)
                        {
                            TJSONObject jObject = ja.getAsJsonObject(i);

                            // Items without CAMPO2 are skipped. TIPO INT stores an int, DOU a
                            // double, and any other TIPO a string. If two items share a CAMPO2,
                            // the later value replaces the earlier one in cv.
                            if(jObject.has("CAMPO2")) {
                                if (jObject.getString("TIPO").equals("INT")) {
                                    cv.put(jObject.getString("CAMPO2"), jObject.getInt("NOVO_VALOR"));
                                } else if (jObject.getString("TIPO").equals("DOU")) {
                                    cv.put(jObject.getString("CAMPO2"), jObject.getDouble("NOVO_VALOR"));
                                } else {
                                    cv.put(jObject.getString("CAMPO2"), jObject.getString("NOVO_VALOR"));
                                }
                            }
                        }
                    }
                    // Worked case: with one item {CAMPO2 PESO, TIPO DOU, NOVO_VALOR 1.5} and one
                    // without CAMPO2, cv holds COD_PROD and PESO, size 2, so the row with a
                    // matching COD_PROD gets PESO 1.5. With no CAMPO2 items, cv has size 1 and no
                    // update runs. An exception from this update is caught below, and the task
                    // then reports failure although the server already accepted the change.
                    if(cv.size() > 1) BancoDeDados.getInstancia().getWritableDatabase().update("PRODUTOS", cv, "COD_PROD = ?", new String[]{produto.getCOD()});
                    return true;
                }
                else if(retornoObject != null && retornoObject.has("MSG")) {
                    // An empty MSG keeps the preset failure text.
                    if(!retornoObject.getString("MSG").isEmpty())
                        erro = retornoObject.getString("MSG");
                }

            } catch (DBXException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the session whether the request succeeded, failed or threw.
                if (conexao != null) {
                    conexao.CloseSession();
                    conexao = null;
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);

        mProgressDialog.dismiss();

        if (onResult == null)
            return;

        // sucesso
        if (retorno) {
            onResult.onSuccess();
        } else {
            onResult.onFail(erro);
        }
    }

    public interface OnResult {
        public void onSuccess();
        public void onFail(String mensagem);
    }

}
