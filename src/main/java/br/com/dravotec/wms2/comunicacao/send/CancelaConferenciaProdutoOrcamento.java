/*
 * Cancels the conference of one product in a quotation, given by company, order number and check
 * digit, for the logged-in employee, by calling CancelaConferenciaProdutoOrcamento through the
 * REST proxy. No dialog is shown. The constructor stores the values, normalises only codProd, and
 * starts the task, so it must be created on the UI thread. The server's string reply decides the
 * result: exact "OK" leads to onSuccess and anything else to onFail.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class CancelaConferenciaProdutoOrcamento extends AsyncTask<String, String, Boolean> {
    /**
     * Variaveis publicas
     */
    public String erro = "";

    public OnResult onResult;

    /**
     * Variaveis privadas
     */
    private boolean isCancel = false;
    private Context context;
    private String codProd;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    /**
     * A non-static inner class; its instances need an enclosing CancelaConferenciaProdutoOrcamento
     * object.
     */
    public  class ResValidacao{
        public Double qtdConferido;
        public Double qtdPendente;
        public Double qtd;
        public Double totalItens;
        public String descricao;
        public String erro;
        public String codProd;
    }

    /**
     * codEmp, codPed and digito go to the server exactly as given, with none of the null handling
     * applied to codProd.
     */
    private int codEmp;
    private int codPed;
    private String digito;

    public CancelaConferenciaProdutoOrcamento(Context context, int codEmp, int codPed, String digito, String codProd, OnResult onResult) {
        this.context = context;
        this.codEmp = codEmp;
        this.codPed = codPed;
        this.digito = digito;
        // null becomes an empty string before f.lPad with width 5 and fill "0".
        this.codProd = f.lPad((codProd == null ? "" : codProd), 5, "0");
        this.onResult = onResult;

        // Começa a execução da thread
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection mDBConx = null;
        try {
            mDBConx = Global.getGlobal().getConnection(this.context);
            DSProxy.TServerMethods1 obj = new DSProxy.TServerMethods1(mDBConx);
            // The employee code comes from the current user in Global at call time; a null user
            // throws and ends as "FALHA".
            String retorno = obj.CancelaConferenciaProdutoOrcamento(this.codEmp, this.codPed, this.digito, this.codProd, Global.getGlobal().getUsuario().getCOD_FUNC());
            // retorno sem sucesso
            if (retorno == null || !retorno.equals("OK")) {
                // A null reply or any text other than exact "OK" (comparison is case-sensitive, so
                // "ok" fails) is a rejection with empty erro.
                return false;
            }
            return true;
        } catch (DBXException dx) {
            // Both catch blocks set erro to "FALHA" and return false; the first only names the
            // proxy's own exception type.
            dx.printStackTrace();
            this.erro = "FALHA";
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        } finally {
            // Runs after every return, so the session is closed whatever the outcome.
            if (mDBConx != null) {
                mDBConx.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Without a callback the result is discarded; there is no dialog to dismiss.
        if (onResult == null) {
            return;
        }
        if (result) {
            this.onResult.onSuccess();
        } else {
            this.onResult.onFail(this.erro);
        }
    }
}
