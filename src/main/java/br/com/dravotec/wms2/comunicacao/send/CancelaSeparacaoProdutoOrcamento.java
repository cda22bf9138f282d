/*
 * Asks the server to cancel the separation of one product in an order identified by company, order
 * number and digit, through an AsyncTask the constructor starts. No dialog is shown.
 * doInBackground calls CancelaSeparacaoProdutoOrcamento with these values and the employee's
 * COD_FUNC, treats the reply OK as success, and onPostExecute forwards the outcome to OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class CancelaSeparacaoProdutoOrcamento extends AsyncTask<String, String, Boolean> {

    private Context context;
    private boolean isCancel = false;
    /**
     * Empty when the reply is simply not OK; FALHA after an exception.
     */
    public String erro = "";
    private int codEmp, codPed;
    private String digito, codProd;

    public CancelaSeparacaoProdutoOrcamento(Context context, int codEmp, int codPed, String digito, String codProd, OnResult onResult) {
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        // digito is passed as given, with no null handling.
        this.digito = digito;
        // A null product code becomes "" before f.lPad with width 5 and "0".
        this.codProd = f.lPad(codProd == null ? "" : codProd, 5, "0");
        this.onResult = onResult;
        // The task starts on construction, so build it on the UI thread, once per request.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... valores) {
        super.onProgressUpdate(valores);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 proxy1 = new DSProxy.TServerMethods1(con);
            String data = proxy1.CancelaSeparacaoProdutoOrcamento(this.codEmp, this.codPed, this.digito, this.codProd, Global.getGlobal().getUsuario().getCOD_FUNC());
            // A null reply or any text other than exactly OK yields false without setting erro.
            return data != null && data.equals("OK");
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // The finally block closes the session on every path, including both returns.
            if (con != null)
                con.CloseSession();
        }
        // Only an exception leads here.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Nothing is reported if no callback was given.
        if (this.onResult != null) {
            if (aBoolean) {
                this.onResult.onSuccess();
            } else {
                this.onResult.onFail(erro);
            }
        }
    }

    public OnResult onResult;

    /**
     * onFail's erro is "" for a non-OK reply and "FALHA" for an exception.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    public class ResValidacao {
        public String erro;
        public String codProd, descricao;
        public Double qtd, qtdPendente, qtdConferido, totalItens;
    }

}
