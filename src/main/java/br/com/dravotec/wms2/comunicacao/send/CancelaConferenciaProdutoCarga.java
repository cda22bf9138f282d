/*
 * Cancels the conference of one product within a load for the logged-in employee by calling
 * CancelaConferenciaProduto through the REST proxy, and reports the result through OnResult. It
 * shows no dialog, so progress is invisible to the user. The constructor normalises codes and the
 * gelado flag and then starts the task, which must happen on the UI thread. Only the exact reply
 * "OK" counts as success; anything else fails, with erro "FALHA" only when an exception was
 * thrown.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class CancelaConferenciaProdutoCarga extends AsyncTask<String, String, Boolean> {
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
    private String codCarga;
    private String codProd;
    private String gelado;

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    /**
     * A non-static inner class, so creating one requires an enclosing
     * CancelaConferenciaProdutoCarga instance.
     */
    public  class ResValidacao{
        public Double qtdConferido;
        public Double qtdPendente;
        public Double qtd;
        public String gelado;
        public Double totalItens;
        public String descricao;
        public String erro;
        public String codProd;
    }

    public CancelaConferenciaProdutoCarga(Context context, String codCarga, String codProd, String gelado, OnResult onResult) {
        this.context = context;
        // A null code becomes an empty string before f.lPad is called with width 5 and fill "0";
        // the results are what the server receives.
        this.codCarga = f.lPad((codCarga == null ? "" : codCarga), 5, "0");
        this.codProd = f.lPad((codProd == null ? "" : codProd), 5, "0");
        // null or empty input (as judged by f.isNullOrEmpty) becomes "N"; any other value, e.g.
        // "S", is kept as given.
        this.gelado = f.isNullOrEmpty(gelado) ? "N" : gelado;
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
            // The employee code is read from the current user at call time, not passed by the
            // caller; a null user throws here and ends as "FALHA".
            String retorno = obj.CancelaConferenciaProduto(this.codCarga, this.codProd, Global.getGlobal().getUsuario().getCOD_FUNC(), this.gelado);
            // sucesso apenas quando o retorno for OK
            return retorno != null && retorno.equals("OK");
        } catch (DBXException dx) {
            // Both catches print the trace, set erro to "FALHA" and return false.
            dx.printStackTrace();
            this.erro = "FALHA";
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.erro = "FALHA";
            return false;
        } finally {
            // Closes the session after success, rejection or exception alike.
            if (mDBConx != null) {
                mDBConx.CloseSession();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no dialog to close, a null onResult simply drops the result.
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
