/*
 * Asks the server to cancel the separation of one product in one load, using an AsyncTask started
 * from the constructor with no dialog. The constructor prepares the load code, product code and
 * gelado flag. doInBackground passes them with the employee's COD_FUNC to CancelaSeparacaoProduto,
 * and onPostExecute reports through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class CancelaSeparacaoProdutoCarga extends AsyncTask<String, String, Boolean> {

    private Context context;
    private boolean isCancel = false;
    /**
     * Stays empty when the server simply does not answer OK; FALHA only after an exception.
     */
    public String erro = "";
    private String codCarga, codProd, gelado;

    public CancelaSeparacaoProdutoCarga(Context context, String codCarga, String codProd, String gelado, OnResult onResult) {
        this.context = context;
        // A null code becomes "" before being passed to f.lPad with width 5 and fill "0".
        this.codCarga = f.lPad(codCarga == null ? "" : codCarga, 5, "0");
        this.codProd = f.lPad(codProd == null ? "" : codProd, 5, "0");
        // Any gelado that f.isNullOrEmpty accepts, including null, is sent as "N".
        this.gelado = f.isNullOrEmpty(gelado) ? "N" :  gelado;
        this.onResult = onResult;
        // Starts the task, so create it on the UI thread and only once per request.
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
            String data = proxy1.CancelaSeparacaoProduto(this.codCarga, this.codProd, Global.getGlobal().getUsuario().getCOD_FUNC(), this.gelado);
            // Only the exact string OK is success; null or any other reply returns false with erro
            // still "".
            return data != null && data.equals("OK");
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            // Closes the session on success, failure and exceptions alike.
            if (con != null)
                con.CloseSession();
        }
        // Reached only after a caught exception.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Without a callback the result is discarded.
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
     * onFail receives "" for a reply other than OK and "FALHA" for an exception.
     */
    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }

    public class ResValidacao {
        public String erro;
        public String codProd, descricao, gelado;
        public Double qtd, qtdPendente, qtdConferido, totalItens;
    }

}
