/*
 * Sends a new conference volume to the server, built only from the first item of a
 * ConferenciaNota2Volume, and returns the id the server assigned. The constructor starts the task
 * at once and a spinner dialog stays up meanwhile. On success doInBackground writes ID_CONF_VOLUME
 * back into the volume. On rejection it builds an ErroValidacao from the reply's MSG.
 * onPostExecute dismisses the dialog and reports through onResult, using two failure channels:
 * erro for exceptions and erroValidacao for server rejections.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class EnviarNovoConferenciaNota2Volume extends AsyncTask<String, String, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    private Context context;
    private ConferenciaNota2Volume volume;
    public OnResult onResult;
    public String erro = "";
    /**
     * Non-null only after a server rejection, when erro stays "". onFail therefore gets "" with an
     * ErroValidacao on rejection, and "ERRO" with null on an exception.
     */
    public ErroValidacao erroValidacao;

    public EnviarNovoConferenciaNota2Volume(Context context, ConferenciaNota2Volume volume, OnResult onResult) {
        this.context = context;
        this.volume = volume;
        this.onResult = onResult;

        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Volume...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> isCancel = true);
        mProgressDialog.show();
    }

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
            json.addPairs("COD_FUNC", volume.getCOD_FUNC());
            // getItens() must hold at least one item, or get(0) throws IndexOutOfBoundsException,
            // which the catch below reports as "ERRO". Items after the first are not sent.
            json.addPairs("COD_PROD", volume.getItens().get(0).getCOD_PROD());
            // A null expiry date is sent as an empty string rather than leaving the key out.
            json.addPairs("DATA_VENCIMENTO", volume.getItens().get(0).getDATA_VENCIMENTO() != null? f.converterDateEmStringComHora(volume.getItens().get(0).getDATA_VENCIMENTO().toDate()):"");
            json.addPairs("QTD", volume.getItens().get(0).getQTD().doubleValue());
            // Both ids are sent only when positive, so 0 or less means not yet assigned and the
            // key is omitted.
            if(volume.getId_conf_cab() > 0)
                json.addPairs("ID_CONF_CAB", volume.getId_conf_cab());
            if(volume.getId_conf_itn() > 0)
                json.addPairs("ID_CONF_ITN", volume.getId_conf_itn());
            TJSONObject jsonRetorno = dm.SetJSONConfVolume(json);

            // A null reply throws NullPointerException here, which ends in the generic catch with
            // erro "ERRO".
            if (jsonRetorno.has("SUCESSO") && jsonRetorno.getString("SUCESSO").equals("S")) {
                // The id is stored on the volume itself so onPostExecute can read it back on the
                // main thread.
                volume.setID_CONF_VOLUME(jsonRetorno.getInt("ID_CONF_VOLUME"));
                return true;
            } else {

                erroValidacao = new ErroValidacao();
                erroValidacao.cod = "";
                // Only the message comes from the server; cod and descricao are left empty.
                erroValidacao.mensagem = jsonRetorno.getString("MSG");
                erroValidacao.descricao = "";
                return false;
            }

        } catch (DBXException e) {
            e.printStackTrace();
            erro = "ERRO";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "ERRO";
        } finally {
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
        if (onResult != null) {
            if (aBoolean) {
                onResult.onSuccess(volume.getID_CONF_VOLUME());
            } else {
                onResult.onFail(erro, erroValidacao);
            }
        }
    }

    public interface OnResult {
        void onSuccess(int idNota2Cab);

        void onFail(String erro, ErroValidacao erroValidacao);
    }
}
