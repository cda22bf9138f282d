/*
 * Asks the server to move quantity from one overhead-stock entry into section codSec, on a
 * background thread behind a horizontal progress dialog. The first constructor passes an id and
 * quantity directly. The second takes both from an EstoqueAereo bean and also a batch position.
 * The outcome goes to OnResult on the UI thread, either as the destination id the server returned
 * or as error text.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

public class MoverEstoqueAereo extends AsyncTask<String, String, Boolean> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    public String erro = "";
    public OnResult onResult;

    private int idEstoqueAereo;
    private int idDestino;
    private double qtd;
    private String codSec;

    /**
     * atual is the zero-based position in a batch and total is the batch size. For example, atual
     * 2 and total 5 shows 3 of 5. The first constructor leaves both at 0.
     */
    private int atual;
    private int total;

    public MoverEstoqueAereo(Context context, int idEstoqueAereo, double qtd, String codSec, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = idEstoqueAereo;
        this.qtd = qtd;
        this.codSec = codSec;
        this.onResult = onResult;
        execute();
    }

    /**
     * The bean's entire QTD is moved, so this form always moves the whole entry.
     */
    public MoverEstoqueAereo(Context context, EstoqueAereo estoqueAereo, String codSec, int atual, int total, OnResult onResult) {
        this.context = context;
        this.idEstoqueAereo = estoqueAereo.getID_ESTOQUE_AEREO();
        this.qtd = estoqueAereo.getQTD();
        this.codSec = codSec;
        this.atual = atual;
        this.total = total;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Movendo Estoque Aéreo...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Max and progress are set once here and never advanced during the task.
        mProgressDialog.setMax(total);
        mProgressDialog.setProgress(atual + 1);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        DSRESTConnection connection = null;
        try {
            connection  = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
            String result = sm.MoverEstoqueAereo(idEstoqueAereo, qtd,  codSec);
            // "OK" is success with idDestino left at 0. A reply for which f.parseIntDef(result, 0)
            // gives a positive value is success with that value as idDestino. Any other reply
            // becomes the failure text.
            if (result != null && result.equals("OK")) {
                return true;
            } else if (result != null && f.parseIntDef(result, 0) > 0){
                idDestino = f.parseIntDef(result, 0);
                return true;
            }
            else {
                // erro receives the raw reply, which is null when the server returned nothing.
                erro = result;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            // Exceptions replace erro with the fixed text "ERRO", so onFail cannot tell a server
            // rejection from a connection failure by type alone.
            erro = "ERRO";
        }
        catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        if(onResult != null) {
            if (result) {
                onResult.onSuccess(idDestino);
            } else {
                onResult.onFail(erro);
            }
        }
    }

    /**
     * onSuccess receives 0 when the server answered plain "OK" rather than a destination id.
     */
    public interface OnResult {
        void onSuccess(int idDestino);
        void onFail(String erro);
    }
}
