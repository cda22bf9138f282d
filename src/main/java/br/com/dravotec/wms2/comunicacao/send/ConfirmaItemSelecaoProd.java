/*
 * Confirms one product-selection item with the server as a self-starting AsyncTask. A
 * non-dismissable spinner shows while doInBackground sends the user, header, product, section,
 * reason, quantity and due date as JSON. doInBackground then reads the SUCESSO flag from the
 * reply. On refusal it turns the server's MSG into an ErroValidacao that describes the item.
 * onPostExecute closes the dialog and passes either success or the message and error list to
 * OnResult. The erro string and the resValidacao list are filled on the background thread and read
 * only afterwards in onPostExecute.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdItem;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaItemSelecaoProd extends AsyncTask<String, String, Boolean> {

    public interface OnResult {
        void onSuccess();

        void onFail(String msg, ArrayList<ErroValidacao> listaErros);
    }

    public OnResult onResult;
    public String erro = "";
    private ArrayList<ErroValidacao> resValidacao = new ArrayList<>();
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private SelecaoProdItem item;

    /**
     * Calling execute() here means the task starts at construction, which must happen on the UI
     * thread; the same instance cannot be run a second time.
     */
    public ConfirmaItemSelecaoProd(Context context, SelecaoProdItem item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // SHOW DIALOG
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Confirmando Item...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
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
        Boolean retorno = false;

        try {
            conn = Global.getGlobal().getConnection(context);

            DSProxy.TServerMethods1 Service = new DSProxy.TServerMethods1(conn);

            TJSONObject json = new TJSONObject();
            // The user code comes from the shared Global session, so a user must already be logged
            // in or the outer catch sets erro.
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            json.addPairs("ID_SELECAO_PROD_CAB", item.getID_SELECAO_PROD_CAB());
            json.addPairs("COD_PROD", item.getCOD_PROD());
            json.addPairs("COD_SEC", item.getCOD_SEC());
            json.addPairs("ID_SELECAO_PROD_MOTIVO", item.getID_SELECAO_PROD_MOTIVO());
            json.addPairs("QTD", item.getQTD().doubleValue());
            // The due date is formatted only when f.isValidDate accepts it; otherwise an empty
            // string is sent under the same key.
            if(f.isValidDate(item.getDATA_VENCIMENTO())){
                json.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            }else{
                json.addPairs("DATA_VENCIMENTO", "");
            }

            TJSONObject s = Service.ConfirmaItemSelecaoProdEstoque(json);
            try {

                // Only SUCESSO equal to "S" counts as success; every other reply falls through to
                // the MSG handling below.
                if (s.has("SUCESSO") && s.getString("SUCESSO").equals("S")) {
                    retorno = true;
                }
                else{
                    // A refusal without MSG, or with an empty MSG, leaves the list empty and erro
                    // unchanged.
                    if(s.has("MSG")){
                        if(s.getString("MSG") != null && !s.getString("MSG").isEmpty()){
                            // This local erro shadows the String field, so the assignments below
                            // fill the ErroValidacao object and not the message passed to onFail.
                            ErroValidacao erro = new ErroValidacao();
                            erro.mensagem = s.getString("MSG");
                            erro.cod = "";
                            // The description has the form product description, newline,
                            // "VENCIMENTO: " plus the formatted date or "Indeterminado" when the
                            // date is null, then " SEÇÃO:  " plus the section description. This
                            // null test differs from the isValidDate test used for the request.
                            erro.descricao =
                                    item.getProduto().getDESCRICAO()
                                    + "\nVENCIMENTO: " +(item.getDATA_VENCIMENTO()!=null ? f.converterDateEmString(item.getDATA_VENCIMENTO().toDate()):"Indeterminado" )
                                    + " SEÇÃO:  "  + ( item.getSecao().getDESCRICAO());

                            // The entry is added only after every field is built, so an exception
                            // while reading the product or section leaves the list empty.
                            resValidacao.add(erro);
                        }

                    }
                }

            } catch (Exception ex) {
                // Catches failures in reading the reply or in building the description, such as a
                // null reply, product or section, and marks the result "FALHA".
                ex.printStackTrace();
                erro = "FALHA";
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Closes the session on every path once a connection was obtained.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return retorno;
    }


    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // The Boolean from doInBackground is unboxed here; it is never null because retorno starts
        // false.
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (ok) {
                onResult.onSuccess();
            } else {
                onResult.onFail(erro, resValidacao);
            }
        }
    }
}
