/*
 * Confirms one replenishment order line as a self-starting AsyncTask. While a non-dismissable
 * spinner shows, doInBackground sends the user, header, product, section, stock location and
 * quantity as JSON. doInBackground then checks SUCESSO in the reply. A refusal with a non-empty
 * MSG becomes one ErroValidacao naming the product and, when set, the section. onPostExecute
 * closes the dialog and hands the outcome to OnResult, reading the erro string and list written by
 * the background step.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ConfirmaPedidoReposicao extends AsyncTask<String, String, Boolean> {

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
    private ReposicaoPed item;

    /**
     * execute() is called from the constructor, so construction starts the request and must happen
     * on the UI thread.
     */
    public ConfirmaPedidoReposicao(Context context, ReposicaoPed item, OnResult onResult) {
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
        mProgressDialog.setMessage("Confirmando Pedido de Reposição...");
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
            // Unlike the release request, this one also sends COD_SEC.
            json.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
            json.addPairs("ID_REPOSICAO_CAB", item.getID_REPOSICAO_CAB());
            json.addPairs("COD_PROD", item.getCOD_PROD());
            json.addPairs("COD_SEC", item.getCOD_SEC());
            json.addPairs("ID_LOCAL_ESTOQUE", item.getID_LOCAL_ESTOQUE());
            json.addPairs("QTD", item.getQTD().doubleValue());

            // Calls the order-specific server method; its JSON reply is checked below.
            TJSONObject s = Service.ConfirmaPedidoReposicaoEstoque(json);
            try {

                // SUCESSO must be present and equal to "S"; anything else goes to the MSG branch.
                if (s.has("SUCESSO") && s.getString("SUCESSO").equals("S")) {
                    retorno = true;
                }
                else{
                    // A reply with no MSG or an empty MSG leaves both erro and the list empty.
                    if(s.has("MSG")){
                        if(s.getString("MSG") != null && !s.getString("MSG").isEmpty()){
                            ErroValidacao erro = new ErroValidacao();
                            erro.mensagem = s.getString("MSG");
                            erro.cod = "";
                            // The description is the product description, a newline, and then "
                            // SEÇÃO:  " plus the section description when COD_SEC is non-null. For
                            // example, with no section the text ends right after the newline.
                            erro.descricao =
                                    item.getProduto().getDESCRICAO()
                                            + "\n"
                                            + (item.getCOD_SEC()!=null ? " SEÇÃO:  "  + ( item.getSecao().getDESCRICAO()):"" );

                            // The entry is added last, so an exception while reading the product
                            // or section never leaves a half-built entry in the list.
                            resValidacao.add(erro);
                        }

                    }
                }
            } catch (Exception ex) {
                // Covers a null reply and failures while building the description, setting erro to
                // "FALHA".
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
            // The session is closed whenever a connection was obtained, whatever the outcome.
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return retorno;
    }


    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // Dismissing before the callback means the callback runs with the spinner already gone.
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
