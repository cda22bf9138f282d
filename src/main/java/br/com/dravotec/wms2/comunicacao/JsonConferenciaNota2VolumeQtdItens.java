/*
 * Fetches the counted items of a goods-receipt volume from the server on a background thread,
 * writes them into the local database, and then reports the outcome through OnResult. Depending on
 * the company setting, the request goes either as an HTTP JSON post to the site endpoint or
 * through a DataSnap server method. Both replies are saved by near-identical transactional loops.
 * A task built with a volume id replaces every local item of that volume. A task built with a
 * single item asks only for that product and expiry date and leaves other stored items untouched.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBConferenciaNota2VolumeItens;
import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonConferenciaNota2VolumeQtdItens extends AsyncTask<String, String, Boolean> {
    private Activity context;
    private int idConfVolume;
    /**
     * Checked before each record is written; when true the save stops and erro becomes CANCELADO.
     */
    private boolean isCancel = false;
    public OnResult onResult;
    /**
     * Holds FALHA after any exception or CANCELADO after a cancelled save, and is handed to
     * onFail.
     */
    public String erro;
    private ConferenciaNota2VolumeItem item;

    /**
     * Starts the task at once, so it must be created on the UI thread; with item left null the
     * whole volume is requested and its local items are cleared before saving.
     */
    public JsonConferenciaNota2VolumeQtdItens(Activity context, int idConfVolume, OnResult onResult) {
        this.context = context;
        this.idConfVolume = idConfVolume;
        this.onResult = onResult;
        execute();
    }

    /**
     * Starts the task at once for a single item; idConfVolume stays 0 and goes unused, because the
     * request takes the volume id from the item and nothing is deleted.
     */
    public JsonConferenciaNota2VolumeQtdItens(Activity context, ConferenciaNota2VolumeItem item, OnResult onResult) {
        this.context = context;
        this.item = item;
        this.onResult = onResult;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... parametros) {
        DSRESTConnection conexao = null;
        try {
            TJSONObject pOBJConfVolume = new TJSONObject();
            boolean sincronizacaoViaSITE = Global.getGlobal().getEmpresa().sincronizacaoViaSITE();

            if (item != null) {
                pOBJConfVolume.addPairs("ID_CONF_VOLUME", item.getID_CONF_VOLUME());
                pOBJConfVolume.addPairs("COD_PROD", item.getCOD_PROD());
                // The expiry date is sent only when present, formatted with date and time, so an
                // item without one is requested by volume and product alone.
                if (item.getDATA_VENCIMENTO() != null)
                    pOBJConfVolume.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(item.getDATA_VENCIMENTO().toDate()));
            } else {
                pOBJConfVolume.addPairs("ID_CONF_VOLUME", idConfVolume);
            }

            // The site path builds its URL from the last configured IP and never opens a DataSnap
            // connection, so conexao stays null and the finally block skips CloseSession.
            if (sincronizacaoViaSITE) {
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                JsonArray resposta = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/wms/entrada-nota/volume-itens", pOBJConfVolume)).getAsJsonArray();

                // A whole volume's items are deleted inside the save's transaction, so a failed
                // request, parse or save leaves the existing local items in place.
                return resposta == null && resposta.size() <= 0 || padrao_com_transacao2(resposta);
            } else {
                conexao = Global.getGlobal().getConnection(context);
                DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
                TJSONArray resposta = servidor.GetJSONListaItensContagemConferenciaNota2VolumeEstoque(pOBJConfVolume);

                return resposta == null && resposta.size() <= 0 || padrao_com_transacao(resposta);
            }
        } catch (DBXException e) {
            // Any failure, including a parse error or a failed local save, ends in false with erro
            // set to FALHA.
            e.printStackTrace();
            erro = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (conexao != null)
                conexao.CloseSession();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onResult != null) {
            // A false result reaches onFail with erro as it was left, FALHA or CANCELADO.
            if (!result)
                onResult.onFail(erro);
            else
                onResult.onSuccess();
        }
    }

    /**
     * Saves a DataSnap TJSONArray reply inside one local transaction, and returns true only after
     * every record is written and the transaction is marked successful.
     */
    private Boolean padrao_com_transacao(TJSONArray resposta) {
        BancoDeDados.beginTransaction();
        try {
            // Only a whole-volume request clears existing items first; for a single-item request
            // the reply is merged into what is already stored.
            if (this.item == null)
                DBConferenciaNota2VolumeItens.apagarItens(idConfVolume);
            for (int pos = 0; pos < resposta.size(); pos++) {
                // The text reads for example Gravando Itens...(3/10) for the third of ten records;
                // this class does not override onProgressUpdate, so it is not shown here.
                publishProgress("Gravando Itens...(" + (pos + 1) + "/" + resposta.size() + ")");
                if (isCancel) {
                    erro = "CANCELADO";
                    // Returning here skips setTransactionSuccessful, so the finally block ends the
                    // transaction without it being marked successful.
                    return false;
                }

                TJSONObject objeto = resposta.getAsJsonObject(pos);
                ConferenciaNota2VolumeItem item = new ConferenciaNota2VolumeItem(objeto);

                // The local id already stored for the same volume, product and expiry date is put
                // on the new bean before it is saved.
                int id = DBConferenciaNota2VolumeItens.getID(item.getID_CONF_VOLUME(), item.getCOD_PROD(), item.getDATA_VENCIMENTO());
                item.setID(id);

                DBConferenciaNota2VolumeItens.gravarConferenciaNota2VolumeItem(item);
            }
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    /**
     * Same loop as padrao_com_transacao, but it reads Gson JsonObject elements from the site
     * reply.
     */
    private Boolean padrao_com_transacao2(JsonArray resposta) {
        BancoDeDados.beginTransaction();
        try {
            if (this.item == null)
                DBConferenciaNota2VolumeItens.apagarItens(idConfVolume);
            for (int pos = 0; pos < resposta.size(); pos++) {
                publishProgress("Gravando Itens...(" + (pos + 1) + "/" + resposta.size() + ")");
                if (isCancel) {
                    erro = "CANCELADO";
                    return false;
                }

                JsonObject o = resposta.get(pos).getAsJsonObject();
                ConferenciaNota2VolumeItem item = new ConferenciaNota2VolumeItem(o);

                int id = DBConferenciaNota2VolumeItens.getID(item.getID_CONF_VOLUME(), item.getCOD_PROD(), item.getDATA_VENCIMENTO());
                item.setID(id);

                DBConferenciaNota2VolumeItens.gravarConferenciaNota2VolumeItem(item);
            }
            BancoDeDados.setTransactionSuccessful();
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    public interface OnResult {
        void onSuccess();

        void onFail(String erro);
    }
}
