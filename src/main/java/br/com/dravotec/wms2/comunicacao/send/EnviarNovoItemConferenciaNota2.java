/*
 * Sends one ConferenciaNotaItem2 count to the server method SetJSONConfItn on a worker thread,
 * saves the confirmed item locally and reports through OnResult. The constructor starts the task,
 * so the object must be created on the UI thread, and each instance runs once. The request carries
 * the header ID, product, TIPO, the product's QTD_CONV, the counted quantity, the user's COD_FUNC
 * and the due date. A confirmed reply supplies ID_CONF_CAB and ID_CONF_ITN, which are written into
 * the caller's item before DBConferenciaNotaItens2.gravar stores it. onPostExecute closes the
 * dialog and chooses the callback from the returned Boolean.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoItemConferenciaNota2 extends AsyncTask<String, String, Boolean> {
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private Context context;
    private ConferenciaNotaItem2 item;
    public String erro = "";
    public ErroValidacao erroValidacao;
    public EnviarNovoItemConferenciaNota2.OnResult onResult;
    public EnviarNovoItemConferenciaNota2(Context context, ConferenciaNotaItem2 item, EnviarNovoItemConferenciaNota2.OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute(new String[0]);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.mProgressDialog = new ProgressDialog(this.context);
        this.mProgressDialog.setMessage("Enviando Item...");
        this.mProgressDialog.setIndeterminate(false);
        // 0 is ProgressDialog.STYLE_SPINNER, and the -2 on the next call is
        // DialogInterface.BUTTON_NEGATIVE.
        this.mProgressDialog.setProgressStyle(0);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setButton(-2, "Cancelar", (dialog, which) -> {
            this.isCancel = true;
        });
        this.mProgressDialog.show();
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        this.mProgressDialog.setMessage(values[0]);
    }

    protected Boolean doInBackground(String... params) {
        DSRESTConnection connection = null;

        Boolean sucesso;
        try {
            connection = Global.getGlobal().getConnection(this.context);
            DSProxy.TServerMethods1 method = new DSProxy.TServerMethods1(connection);
            TJSONObject jsonItem = new TJSONObject();
            jsonItem.addPairs("ID_CONF_CAB", this.item.getID_CONF_CAB());
            jsonItem.addPairs("COD_PROD", this.item.getCOD_PROD());
            jsonItem.addPairs("TIPO", this.item.getTIPO());
            jsonItem.addPairs("QTD_CONV", this.item.getProduto().getQTD_CONV());
            // A null quantity throws here and is reported as "ERRO" by the generic catch.
            jsonItem.addPairs("QTD_CONTAGEM", this.item.getQTD_CONTAGEM().doubleValue());
            jsonItem.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            // Only a null date becomes an empty string; any non-null date is formatted without an
            // f.isValidDate check.
            if (this.item.getDATA_VENCIMENTO() != null) {
                jsonItem.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(this.item.getDATA_VENCIMENTO().toDate()));
            } else {
                jsonItem.addPairs("DATA_VENCIMENTO", "");
            }

            TJSONObject result = method.SetJSONConfItn(jsonItem);
            // Refusal branch for a missing SUCESSO key or any value other than "S"; the item is
            // neither updated nor saved locally.
            if (!result.has("SUCESSO") || !result.getString("SUCESSO").equals("S")) {
                this.erroValidacao = new ErroValidacao();
                // Uses the ID_CONF_ITN the item held before the call, since the server's value is
                // read only on success; the description is the product's "COD - DESCRICAO".
                this.erroValidacao.cod = "" + this.item.getID_CONF_ITN();
                this.erroValidacao.mensagem = result.getString("MSG");
                String msg = "";
                msg = this.item.getProduto().getCOD() + " - " + this.item.getProduto().getDESCRICAO();
                this.erroValidacao.descricao = msg;
                sucesso = false;
                return sucesso;
            }

            // Server-assigned IDs overwrite the caller's item, so both the saved row and the
            // caller's object carry them.
            this.item.setID_CONF_CAB(result.getInt("ID_CONF_CAB"));
            this.item.setID_CONF_ITN(result.getInt("ID_CONF_ITN"));
            // An exception while saving still returns false with "ERRO", although the server has
            // already accepted the item.
            DBConferenciaNotaItens2.gravar(this.item);
            sucesso = true;
        } catch (DBXException e) {
            e.printStackTrace();
            this.erro = "ERRO";
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            this.erro = "ERRO";
            return false;
        } finally {
            // The finally block runs before any of the returns above completes, so the session is
            // closed on success, refusal and exception alike.
            if (connection != null) {
                connection.CloseSession();
            }

        }

        // Reached only on the success path; both failure paths return from inside the try or a
        // catch.
        return sucesso;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.mProgressDialog.dismiss();
        if (this.onResult != null) {
            if (result) {
                this.onResult.onSuccess();
            } else {
                // After a refusal erro is still "" and erroValidacao carries MSG; after an
                // exception erro is "ERRO".
                this.onResult.onFail(this.erro, this.erroValidacao);
            }
        }

    }

    public interface OnResult {
        void onSuccess();

        void onFail(String erro, ErroValidacao erroValidacao);
    }
}
