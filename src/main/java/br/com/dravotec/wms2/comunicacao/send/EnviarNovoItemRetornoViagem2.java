/*
 * Sends one or more trip-return product lines to the server in order, making one
 * ConfirmaItemRetornoViagemEstoque call per item over a single connection, and reports how many
 * were accepted. Both constructors store the items, record the total and start the task at once.
 * onPreExecute shows a spinner whose Cancel button raises a flag that the background loop checks
 * before each item. doInBackground stops at the first rejected item, reply without SUCESSO, or
 * exception. onPostExecute hands countSucesso and countTotal to OnResult in both the success and
 * failure cases, so the caller can see how far the batch got.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class EnviarNovoItemRetornoViagem2 extends AsyncTask<String, String, Boolean> {

    private Context context;

    private ProgressDialog mProgressDialog;
    public String erro = "";
    public ErroValidacao erroValidacao;

    /**
     * Number of items the server accepted before the loop ended; since the loop stops at the first
     * failure, the accepted items are always the first countSucesso entries of the list.
     */
    private int countSucesso;

    /**
     * Fixed at construction from the list size; the single-item constructor always makes it 1.
     */
    private int countTotal;

    private ArrayList<Viagem2Item> list = new ArrayList<>();

    public interface OnResult {
        public void onSuccess(int countSucesso, int countTotal);

        public void onFail(int countSucesso, int countTotal, String error, ErroValidacao erroValidacao);
    }

    public OnResult onResult;

    public EnviarNovoItemRetornoViagem2(Context context, Viagem2Item item, OnResult onResult) {
        this.context = context;
        this.list.add(item);
        this.countTotal = this.list.size();
        this.onResult = onResult;
        this.execute();
    }

    public EnviarNovoItemRetornoViagem2(Context context, ArrayList<Viagem2Item> itens, OnResult onResult) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changing it while doInBackground
        // iterates would make the ArrayList iterator throw.
        this.list = itens;
        this.countTotal = this.list.size();
        this.onResult = onResult;
        this.execute();
    }

    /**
     * volatile because the dialog button writes it on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection conn = null;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 server = new DSProxy.TServerMethods1(conn);
            for (Viagem2Item item : this.list) {
                // Cancellation is seen only between items, so a call already in flight completes.
                // Example: with three items and Cancel pressed during item 2, item 2 still
                // finishes and counts, and the check before item 3 returns false, giving onFail(2,
                // 3, "", null).
                if (isCancel) {
                    return false;
                }
                TJSONObject parametros = new TJSONObject();
                parametros.addPairs("COD_VIAGEM", item.getCOD_VIAGEM());
                parametros.addPairs("COD_PROD", item.getCOD_PROD());
                // Unlike the single-item sender, the line id here comes from the item, and
                // QTD_SOBRA is sent as well.
                parametros.addPairs("ID_DEVOLUCAO_ITN", item.getID_DEVOLUCAO_ITN());
                parametros.addPairs("QTD", item.getQTD_CONFERIDO().doubleValue());
                parametros.addPairs("QTD_AVARIA", item.getQTD_AVARIA().doubleValue());
                parametros.addPairs("QTD_FALTA", item.getQTD_FALTA().doubleValue());
                parametros.addPairs("QTD_SOBRA", item.getQTD_SOBRA().doubleValue());
                parametros.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
                parametros.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

                if (f.isValidDate(item.getDATA_VENCIMENTO())) {
                    parametros.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
                } else {
                    parametros.addPairs("DATA_VENCIMENTO", "");
                }

                TJSONObject retorno = server.ConfirmaItemRetornoViagemEstoque(parametros);
                // Example with three items where the second reply has SUCESSO "N": countSucesso
                // stays 1, the third item is never sent, and onFail receives (1, 3, "", null).
                if (retorno != null && retorno.has("SUCESSO")) {
                    if (retorno.getString("SUCESSO").equals("S")) {
                        countSucesso++;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // Reached only when every item got "S", so countSucesso equals countTotal here; an
            // empty list also lands here and reports success with 0 of 0.
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
            return false;
        } finally {
            // Runs on every return path, closing the one session shared by all items of the batch.
            if (conn != null) {
                conn.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        if (onResult != null) {
            if (result) {
                onResult.onSuccess(countSucesso, countTotal);
            } else {
                onResult.onFail(countSucesso, countTotal, erro, erroValidacao);
            }
        }
    }
}
