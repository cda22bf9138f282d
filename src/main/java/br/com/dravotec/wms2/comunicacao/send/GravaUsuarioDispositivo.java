/*
 * Registers the user's login against this device's ID on the server, on a background thread with
 * no dialog, and reports the result through OnResult on the UI thread. Constructing the task
 * starts it. Without a device ID it fails at once, and when device validation is off it reports
 * success without contacting the server.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

public class GravaUsuarioDispositivo extends AsyncTask<String, String, Boolean> {
    private Context context;
    private boolean isCancel = false;
    private Usuario usuario;
    private OnResult onResult;

    public interface OnResult {
        void onSuccess();
        void onFail();
    }

    public GravaUsuarioDispositivo(Context context, Usuario usuario, OnResult onResult) {
        this.context = context;
        this.usuario = usuario;
        this.onResult = onResult;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        // No device ID means failure without any network call.
        if(f.isNullOrEmpty(Global.getGlobal().getIdDevice(context))) {
            return false;
        }
        // When validaDispositivo returns false, registration is skipped and treated as success, so
        // callers proceed normally.
        if(!Global.getGlobal().validaDispositivo()) {
            return true;
        }
        Boolean result = false;
        DSRESTConnection connection = null;
        try {
            connection  = Global.getGlobal().getConnection(context, 1500);
            DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
            TJSONObject obj = new TJSONObject();
            obj.addPairs("COD_FUNC", usuario.getCOD_FUNC());
            obj.addPairs("ID", Global.getGlobal().getIdDevice(context));
            obj.addPairs("APP", "SGIESTOQUE");
            obj = sm.GravaLoginDispositivo(obj);
            // Success requires SUCESSO to be exactly "S". Any other reply, a null reply or an
            // exception leaves result false.
            if(obj != null && obj.has("SUCESSO") && obj.getString("SUCESSO") != null && obj.getString("SUCESSO").equals("S")) {
                result = true;
            }
        } catch (DBXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The session is closed only if getConnection returned one. A failure inside
            // getConnection leaves nothing to close.
            if (connection != null) {
                connection.CloseSession();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no listener the result is simply discarded.
        if(onResult != null) {
            if(result) {
                onResult.onSuccess();
            }
            else {
                onResult.onFail();
            }
        }
    }

}
