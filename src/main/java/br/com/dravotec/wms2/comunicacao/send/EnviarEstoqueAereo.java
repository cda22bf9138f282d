/*
 * Sends one EstoqueAereo record, with a quantity for each of its sections, to the server and hands
 * back the id it was stored under. The constructor stores the record and the optional section
 * list, then starts the task. doInBackground builds a single JSON object from the record fields
 * plus a SECOES array, calls SetJSONEstoqueAereo, parses the id out of the reply and closes the
 * session in finally once a connection was obtained. onPostExecute dismisses the dialog and passes
 * either idEstoqueAereo or erro to onResult.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class EnviarEstoqueAereo extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    private Context context;
    private EstoqueAereo estoqueAereo;
    /**
     * Starting with an empty list lets the three-argument constructor send an empty SECOES array
     * instead of failing on null.
     */
    private ArrayList<Secao> secoes = new ArrayList<>();
    public OnResult onResult;
    /**
     * Stays empty on success; it takes the server reply text on rejection or "ERRO" on an
     * exception.
     */
    public String erro = "";
    /**
     * Stays 0 when the reply is "OK" with no dash-separated second part.
     */
    private int idEstoqueAereo;

    public EnviarEstoqueAereo(Context context, EstoqueAereo estoqueAereo, OnResult onResult) {
        this.context = context;
        this.estoqueAereo = estoqueAereo;
        this.onResult = onResult;

        execute();
    }

    public EnviarEstoqueAereo(Context context, EstoqueAereo estoqueAereo, ArrayList<Secao> secoes, OnResult onResult) {
        this.context = context;
        this.estoqueAereo = estoqueAereo;
        this.secoes = secoes;
        this.onResult = onResult;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Estoque Aéreo...");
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

    /**
     * Only the first value of each update replaces the dialog message.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        DSRESTConnection con = null;
        try {
            con = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 dm = new DSProxy.TServerMethods1(con);

            TJSONObject json = new TJSONObject();
            json.addPairs("CODIGO", estoqueAereo.getCODIGO());
            json.addPairs("COD_PROD", estoqueAereo.getCOD_PROD());
            json.addPairs("ID_LOCAL_ESTOQUE", estoqueAereo.getID_LOCAL_ESTOQUE());
            json.addPairs("NR_LOTE", estoqueAereo.getNR_LOTE());
            json.addPairs("TIPO", estoqueAereo.getTIPO());
            json.addPairs("VENC_INDETERMINADO", estoqueAereo.getVENC_INDETERMINADO());
            // When the check fails the DATA_VENCIMENTO key is left out entirely, so the server
            // receives no date rather than an empty one.
            if(f.isValidDate(estoqueAereo.getDATA_VENCIMENTO()))
                json.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(estoqueAereo.getDATA_VENCIMENTO()));

            TJSONArray arr = new TJSONArray();
            // Each section becomes an object with COD_SEC and QTD, in list order, where QTD comes
            // from the section's qtdCadastroEstoqueAereoSecoes field.
            for (int i = 0; i < secoes.size(); i++) {
                TJSONObject json1 = new TJSONObject();
                json1.addPairs("COD_SEC", secoes.get(i).getCOD_SEC());
                json1.addPairs("QTD", secoes.get(i).qtdCadastroEstoqueAereoSecoes);

                arr.add(json1);
            }
            json.addPairs("SECOES", arr);
            String retorno = dm.SetJSONEstoqueAereo(json);

            if (retorno != null && retorno.startsWith("OK")) {
                // the response has the form "OK - <id>"
                String[] split = retorno.split("-");
                // For a reply of "OK - 42", split gives "OK " and " 42", and trim yields 42. With
                // more dashes only the second piece is read. A non-numeric piece throws
                // NumberFormatException, which the generic catch turns into a false result with
                // erro "ERRO".
                if(split.length > 1)
                    idEstoqueAereo = Integer.parseInt(split[1].trim());

                return true;
            } else {
                // The reply text becomes the error shown to the caller; it is null when the server
                // returned nothing.
                erro = retorno;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
            // The session is closed on success, rejection and exception alike, because the finally
            // block runs after every return.
            if (con != null)
                con.CloseSession();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();

        // The callback runs whether or not Cancel was pressed.
        if(onResult != null){
            if(aBoolean)
                onResult.onSuccess(idEstoqueAereo);
            else
                onResult.onFail(erro);
        }
    }

    public interface OnResult{
        void onSuccess(int id);
        void onFail(String erro);
    }
}
