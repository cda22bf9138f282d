/*
 * Registers a storage Secao on the server and, on success, saves it locally with the code the
 * server returned. The constructor starts the task at once, and a spinner dialog stays up while
 * doInBackground builds a JSON object from the section's location fields and calls
 * SetJSONEstoqueAereoSecao. On a positive reply it writes the code into the same Secao object and
 * stores it through DBSecao.gravarSecao, all on the background thread. onPostExecute then reports
 * a success flag together with that mutated Secao to runnable.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarEstoqueAereoSecao extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;


    private Context context;
    private Secao secao;
    private String erro;
    private OnResult runnable;

    public EnviarEstoqueAereoSecao(Context context, Secao secao, OnResult runnable) {
        this.context = context;
        this.runnable = runnable;
        this.secao = secao;
        execute();

    }


    /**
     * Toast.makeText needs a thread with a Looper, so this has to be called from the main thread.
     */
    public void mensagem () {
        Toast.makeText(context, "Nao foi possivel realizar a operacao. Por favor, verifique as suas configuracoes.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Cadastrando seção..");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try{
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 dm = new DSProxy.TServerMethods1(con);

            TJSONObject json = new TJSONObject();
            // COD_SEC is sent only when it is non-empty, so a blank code leaves the key out of the
            // request.
            if (secao.getCOD_SEC() != null && !secao.getCOD_SEC().isEmpty())
                json.addPairs("COD_SEC", secao.getCOD_SEC());
            json.addPairs("DESCRICAO", secao.getDESCRICAO());
            json.addPairs("RUA", secao.getRUA());
            json.addPairs("TIPO", secao.getTIPO());
            json.addPairs("BLOCO", secao.getBLOCO());
            json.addPairs("RUA_BLOCO", secao.getRUA_BLOCO());
            json.addPairs("NIVEL", secao.getNIVEL());
            json.addPairs("APARTAMENTO", secao.getAPARTAMENTO());
            json.addPairs("SETA", secao.getSETA());
            json.addPairs("ID_LOCAL_ESTOQUE", secao.getID_LOCAL_ESTOQUE());
            // The whole reply lands in error; on success it is the numeric section code itself.
            String error = dm.SetJSONEstoqueAereoSecao(json);

            // a positive number returned is the generated section code
            int gerado = f.parseIntDef(error, 0);
            // Any reply that does not yield a value above zero skips the local save and falls
            // through to return false; erro is set only on the exception paths.
            if(gerado > 0){
                // The reply string is stored as is: a reply of "17" sets COD_SEC to "17", and the
                // section is written locally before true is returned, so the local store gets only
                // sections the server accepted.
                secao.setCOD_SEC(error);
                DBSecao.gravarSecao(secao);
                return true;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            if(con != null)
                con.CloseSession();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();

        // runnable is called on every path, so it must not be null. After Cancel, false is
        // reported even though the server and local saves may already have succeeded.
        if(!isCancel && aBoolean){
            runnable.onResult(true, secao);
        } else {
            runnable.onResult(false, secao);
        }
    }


    public interface OnResult{
        void onResult(boolean isSuccess, Secao secao);
    }
}
