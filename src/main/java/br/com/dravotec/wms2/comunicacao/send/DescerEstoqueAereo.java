/*
 * Calls the server's DescerEstoqueAereo operation for one aerial stock id and quantity in the
 * background, while a blocking spinner dialog is shown. Either constructor stores the target id
 * and quantity and starts the task at once; the second reads them from an EstoqueAereo object. The
 * ressuprimento flag selects which server method is called, and only the exact reply "OK" counts
 * as success. onPostExecute then reports the outcome through OnResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class DescerEstoqueAereo extends AsyncTask<String, String, Boolean> {

    public OnResult onResult;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false, ressuprimento;
    private Context context;
    private double qtd;
    private int idEstoqueAereo;
    /**
     * Set only by the second constructor; they stay zero when the first one is used.
     */
    private int atual, total;
    public String erro = "";

    public DescerEstoqueAereo(Context context, int idEstoqueAereo, double qtd, boolean ressuprimento, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = idEstoqueAereo;
        this.qtd = qtd;
        this.ressuprimento = ressuprimento;
        this.onResult = onResult;
        execute();
    }

    /**
     * Copies the id and the full quantity of the given EstoqueAereo, so the whole stored quantity
     * is sent.
     */
    public DescerEstoqueAereo(Context context, EstoqueAereo aereo, int atual, int total, boolean ressuprimento, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = aereo.getID_ESTOQUE_AEREO();
        this.atual = atual;
        this.total = total;
        this.qtd = aereo.getQTD();
        this.ressuprimento = ressuprimento;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Descendo Estoque Aéreo...");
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
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection conn = null;
        // Boxed Boolean starting at false, so exceptions and non-OK replies both return false.
        Boolean sucesso = false;
        try {
            conn = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 tServerMethods1 = new DSProxy.TServerMethods1(conn);

            String ret;
            // With ressuprimento the request goes to DescerEstoqueAereo2 with an extra JSON
            // parameter RESSUPRIMENTO = "S"; otherwise the two-argument method is used.
            if (ressuprimento) {
                TJSONObject jsonParam = new TJSONObject();
                jsonParam.addPairs("RESSUPRIMENTO", "S");
                ret = tServerMethods1.DescerEstoqueAereo2(idEstoqueAereo, qtd, jsonParam);
            } else {
                ret = tServerMethods1.DescerEstoqueAereo(idEstoqueAereo, qtd);
            }

            // The comparison is exact and case-sensitive. Any other reply, including null, is
            // stored in erro as the failure message, so onFail can receive null.
            if (ret != null && ret.equals("OK")) {
                sucesso = true;
            } else {
                erro = ret;
            }

        } catch (DBXException e) {
            // Exceptions replace erro with the generic "ERRO", whatever the server returned
            // before.
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return sucesso;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();
        if (onResult != null) {
            if (aBoolean) {
                onResult.onSuccess();
            } else {
                // erro here is either the server's own reply text or "ERRO".
                onResult.onFail(erro);
            }
        }
    }

    public interface OnResult {
        void onSuccess();

        void onFail(String msg);
    }
}
