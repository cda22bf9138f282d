/*
 * Fetches conference records from the server through the DataSnap proxy, using a TJSONObject of
 * parameters, and delivers ConferenciaNota2 objects to OnResult on the UI thread. Callers either
 * supply the parameters directly or give a status, which becomes a single STATUS pair. A null
 * result signals failure, with erro set to "WS" or "FALHA"; an empty list is a success.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class	JsonListaConferenciaNota2 extends AsyncTask<String,String, ArrayList<ConferenciaNota2> > {

    private Activity 		context;
    private boolean			isCancel	=	false;
    public  String			erro;
    public String 			status;
    public TJSONObject 			params;

    public	OnResult        onResult;
    public interface OnResult {
        void onSuccess( ArrayList<ConferenciaNota2> dados);
        void onFail(String erro, ArrayList<ConferenciaNota2> dados);
    }

    /**
     * The given params object is sent to the server as it is. In this form the status field is not
     * taken from any argument and stays null.
     */
    public JsonListaConferenciaNota2(Activity context,TJSONObject params, OnResult onResult) {
        this.context 	= context;
        this.status 	= status;
        this.onResult 	= onResult;
        this.params	=	params;
        execute();
    }
    
    /**
     * Builds a parameter object with the single pair STATUS before starting, so both constructors
     * end with params set when doInBackground runs.
     */
    public JsonListaConferenciaNota2(Activity context,String status, OnResult onResult) {
        this.context 	= context;
        this.status 	= status;
        this.onResult 	= onResult;
        this.params	=	new TJSONObject();
        this.params.addPairs("STATUS",status);
        execute();
    }

    @Override
    protected ArrayList<ConferenciaNota2> doInBackground(String... aurl) {
        erro = "";
        DSRESTConnection connection = null;
        try {
            connection 				        = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 tServerMethods1Client 	= new DSProxy.TServerMethods1(connection);
            // The whole query is defined by params; this task adds no other filter.
            TJSONArray jsa	        	= tServerMethods1Client.GetJSONListaConferenciaNota2Estoque(params);

            ArrayList<ConferenciaNota2> lista = new ArrayList<>();
            
            if (jsa != null && jsa.size() > 0) {
                for (int i = 0; i < jsa.size(); i++) {
                    TJSONObject    jsonObject = jsa.getAsJsonObject(i);
                    lista.add(new ConferenciaNota2(jsonObject, App.TIPO_JSON.PADRAO));
                }
            }
            return lista;
        } catch (DBXException e) {
            e.printStackTrace();
            erro = "WS" ;
        } catch (Exception e) {
            e.printStackTrace();
            erro = "FALHA";
        } finally {
            if (connection != null)
                connection.CloseSession();
        }

        // Reached only after an exception, with erro already set; the session was closed in
        // finally.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ConferenciaNota2> dados) {
        super.onPostExecute(dados);
        if (onResult != null) {
            // A null result goes to onFail together with erro; any list, even an empty one, goes
            // to onSuccess.
            if( dados == null )
                onResult.onFail(erro, dados);
            else
                onResult.onSuccess(dados);
        }
    }
}
