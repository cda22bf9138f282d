/*
 * Downloads the item quantities and picker/checker assignments of one carga, optionally narrowed
 * to one product, and writes them into the local database on a background thread. Each constructor
 * stores its codes and starts the task at once. doInBackground then either posts JSON to the site
 * endpoint or calls the DSProxy server method, depending on the company's sync setting. A reply
 * whose SUCESSO is "S" goes to padrao_com_transacao2 or padrao_com_transacao, which reset and
 * rewrite CARGA_ITN, FORNECEDORES, SECAO and the user's validation flags inside one transaction.
 * The caller learns the outcome through OnResult on the UI thread, with erro holding the failure
 * text.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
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

public class JsonCargaQtdItens extends AsyncTask<String, String, Boolean> {
	/**
	 * Passed to f.postJSONWebservice and Global.getConnection; it is not touched on the UI side.
	 */
	private Activity context;
	/**
	 * Holds the result of f.lPad on the bordero code. It is both the request parameter and the
	 * COD_BORD filter of the quantity reset.
	 */
	private String codCarga;
	/**
	 * Holds either the f.lPad result or "" (whole-carga constructor). A positive f.parseIntDef
	 * value narrows the reset to one product; otherwise the reset covers the whole carga.
	 */
	private String codProd;
	/**
	 * Read before each product row. When true, the import returns false with erro "CANCELADO"
	 * before the transaction is marked successful.
	 */
	private boolean isCancel = false;
	/**
	 * Selects which server fields fill QTD, QTD_CONFERIDO, QTD_FALTA and QTD_CORTE for each item
	 * row.
	 */
	private boolean isSeparacao = false;
	public OnResult onResult;
	/**
	 * Set to "FALHA" or "CANCELADO" on the background thread and read in onPostExecute to pass to
	 * onFail.
	 */
	public String erro;

	/**
	 * Callback pair invoked from onPostExecute, so both methods run on the UI thread after the
	 * import has finished.
	 */
	public interface OnResult{
		public void onSuccess();

		public void onFail(String erro);
	}

	/**
	 * Starts the task itself through execute(), so it must be built on the UI thread and not
	 * executed again, because AsyncTask throws on a second execute. Null codes become "" before
	 * f.lPad sees them.
	 */
	public JsonCargaQtdItens(Activity context, String codBordero, String codProd, boolean isSeparacao, OnResult eRestOnResult) {
		this.context = context;
		codCarga = f.lPad(codBordero == null ? "" : codBordero,5,"0");
		this.codProd = f.lPad(codProd == null ? "" : codProd,5,"0");
		this.isSeparacao = isSeparacao;
		onResult = eRestOnResult;
		this.execute();
	}

	/**
	 * Same as the other constructor, but codProd stays "". The COD_PROD filter is therefore
	 * skipped unless f.parseIntDef("", 0) yields a positive value.
	 */
	public JsonCargaQtdItens(Activity context, String codBordero, boolean isSeparacao, OnResult eRestOnResult) {
		this.context = context;
		codCarga = f.lPad(codBordero == null ? "" : codBordero,5,"0");
		this.codProd = "";
		this.isSeparacao = isSeparacao;
		onResult = eRestOnResult;
		this.execute();
	}

	@Override
	protected Boolean doInBackground(String... arg) {
	DSRESTConnection connRest = null;
	    try
	    {// tentativa de conexao

			// The site branch returns in every case, so the DSProxy code below runs only when the
			// site sync setting is off.
			if (Global.getGlobal().getEmpresa().sincronizacaoViaSITE()) {
				TJSONObject params = new TJSONObject();
				// The parameters are the current user's COD_FUNC plus the codes already padded in
				// the constructor.
				params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
				params.addPairs("cod_bord", this.codCarga);
				params.addPairs("cod_prod", this.codProd);

				String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
				String json = f.postJSONWebservice(this.context, url+"/api/sincronizacao-ws/wms/carga-sep-conf/itens", params);

				// If the response is not a JSON object, Gson throws here. The general catch below
				// turns that into "FALHA".
				JsonObject ret = JsonParser.parseString(json).getAsJsonObject();
				// The && chain short-circuits, so the database is touched only after SUCESSO has
				// been checked as present, non-null and equal to "S".
				if(ret!=null && ret.has("SUCESSO")
						&& !ret.get("SUCESSO").isJsonNull()
						&& ret.get("SUCESSO").getAsString().equals("S")
						&& padrao_com_transacao2(ret))
					return true;
				else {
					erro = "FALHA";
					return false;
				}
			}

			// connRest is assigned only on this branch. That lets the finally block close a
			// session only when one was opened.
			connRest = Global.getGlobal().getConnection(this.context);
			DSProxy.TServerMethods1 t = new DSProxy.TServerMethods1(connRest);
			TJSONObject ret = t.GetJSONListaItensCargaEstoque2(this.codCarga,this.codProd,Global.getGlobal().getUsuario().getCOD_FUNC() );
			// padrao_com_transacao runs only after SUCESSO equals "S". A false return from it is
			// reported the same way as a refused reply.
			if(ret!=null && ret.has("SUCESSO")
					&& ret.getString("SUCESSO").equals("S")
					&& padrao_com_transacao(ret))
				return true;
			else {
				erro = "FALHA";
				return false;
			}
	      }
	      catch (DBXException except)
	      {

	          except.printStackTrace();
	          erro = "FALHA";
	          return false;
	      }
	      catch (Exception e)
	      {
	         e.printStackTrace();
	         erro = "FALHA";
	         return false;
	      }
	    finally{
	    	// Runs on every exit, including the early returns inside try, so the server session
	    	// never outlives the task.
	    	if(connRest!=null)
	    		connRest.CloseSession();
	    }
    }

	@Override
	protected void onPostExecute(Boolean ret)
	{
		super.onPostExecute(ret);
		if(onResult!=null){
			if(!ret)
				onResult.onFail(erro);
			else
				onResult.onSuccess();
		}
	}

	/**
	 * Imports a TJSONObject reply from the DSProxy call. Item quantities are zeroed and rewritten,
	 * then supplier, street and street-block assignments are copied into their own tables and into
	 * CARGA_ITN, and finally the four VALIDA_* flags are stored. Exceptions are not caught here;
	 * the finally block ends the transaction, and doInBackground catches the exception.
	 */
	private Boolean padrao_com_transacao(TJSONObject dados) {
		BancoDeDados.beginTransaction();
		try
		{
			TJSONArray Prods  = dados.getJSONArray("PRODUTOS");
			TJSONArray Fornecedores = dados.getJSONArray("FORNECEDORES");
			// RUAS and RUAS_BLOCOS are optional in the reply. PRODUTOS and FORNECEDORES are read
			// unconditionally.
			TJSONArray Ruas  = dados.has("RUAS") ? dados.getJSONArray("RUAS") : null;
			TJSONArray RuasBlocos  = dados.has("RUAS_BLOCOS") ? dados.getJSONArray("RUAS_BLOCOS") : null;


		// The reset happens only when the reply carries products. An empty PRODUTOS list leaves
		// the existing local quantities untouched.
		if(Prods!=null && Prods.size()>0) {
			ContentValues values = new ContentValues();
			// Every quantity and assignee column is cleared first. Any item missing from the reply
			// then ends at zero instead of keeping stale figures.
			values.put("QTD", 0.0);
			values.put("QTD_CORTE", 0.0);
			values.put("QTD_CONFERIDO", 0.0);
			values.put("QTD_FALTA", 0.0);
			values.put("QTD_FALTA_CONFERENCIA", 0.0);
			values.put("QTD_CONFERIDO_LOCAL", 0.0);
			values.put("QTD_FALTA_LOCAL", 0.0);
			values.put("QTD_FALTA_CONFERENCIA_LOCAL", 0.0);
			values.put("SEP_FUNC","");
			values.put("CONF_FUNC","");

			// sqlText quotes the codes, so the WHERE text stays a literal comparison. With
			// codCarga "00012" this gives COD_BORD='00012'.
			String where = " COD_BORD=" + sqlText(this.codCarga) + " ";
			if(this.codProd!=null && f.parseIntDef(this.codProd,0)>0)
				where += " AND COD_PROD=" + sqlText(this.codProd);

			BancoDeDados.update("CARGA_ITN", values, where);

			for (int i = 0; i < Prods.size(); i++) {

				// publishProgress is called without an onProgressUpdate override here, so these
				// messages have no visible effect in this class.
				publishProgress("Gravando Itens...(" + (i + 1) + "/" + Prods.size() + ")");
				if (isCancel) {
					erro = "CANCELADO";
					return false;
				}
				TJSONObject row = (TJSONObject) Prods.getAsJsonObject(i);

				ContentValues values1 = new ContentValues();

				// In separation mode QTD is the total to pick and QTD_CONFERIDO the amount already
				// separated. QTD_CORTE is overwritten only when the row sends it; otherwise it
				// keeps the 0.0 from the reset.
				if (isSeparacao) {
					values1.put("COD_FORN", row.getString("COD_FORN"));
					values1.put("QTD", row.getDouble("TOTAL_ITENS"));
					values1.put("QTD_CONFERIDO", row.getDouble("QTD_SEPARADO"));
					values1.put("QTD_FALTA", row.getDouble("QTD_FALTA"));
					values1.put("QTD_FALTA_CONFERENCIA", 0.0);
					values1.put("SEP_FUNC", (row.has("SEP_FUNC") ? row.getString("SEP_FUNC") : ""));
					values1.put("CONF_FUNC", (row.has("CONF_FUNC") ? row.getString("CONF_FUNC") : ""));
					if (row.has("QTD_CORTE"))
						values1.put("QTD_CORTE", row.getDouble("QTD_CORTE"));
				} else {
					// In conference mode the separated amount becomes the target QTD. QTD_FALTA
					// and QTD_CORTE are forced to 0.
					values1.put("COD_FORN", row.getString("COD_FORN"));
					values1.put("QTD", row.getDouble("QTD_SEPARADO"));
					values1.put("QTD_CONFERIDO", row.getDouble("QTD_CONFERIDO"));
					values1.put("QTD_FALTA", 0);
					values1.put("QTD_FALTA_CONFERENCIA", row.getDouble("QTD_FALTA_CONFERENCIA"));
					values1.put("QTD_CORTE", 0);
					values1.put("SEP_FUNC", (row.has("SEP_FUNC") ? row.getString("SEP_FUNC") : ""));
					values1.put("CONF_FUNC", (row.has("CONF_FUNC") ? row.getString("CONF_FUNC") : ""));
				}
				// Rows are matched by the concatenated key. For example, COD_BORD "00012",
				// COD_PROD "00345" and no GELADO field give "0001200345N".
				String CODIGO_INTERNO = row.getString("COD_BORD") + row.getString("COD_PROD") +
						(row.has("GELADO") ? row.getString("GELADO") : "N");
				BancoDeDados.update("CARGA_ITN", values1, "CODIGO_INTERNO=" + sqlText(CODIGO_INTERNO));

			}
		}

			// Each supplier's assignees are written to its FORNECEDORES row and to every CARGA_ITN
			// row with that COD_FORN, so both tables agree.
			if(Fornecedores!=null && Fornecedores.size()>0) {
				for (int i = 0; i < Fornecedores.size(); i++) {
					TJSONObject row =  (TJSONObject) Fornecedores.getAsJsonObject(i);
					String COD_FORN = row.getString("COD_FORN");
					String SEP_FUNC_FORN = row.getString("SEP_FUNC_FORN");
					String CONF_FUNC_FORN = row.getString("CONF_FUNC_FORN");
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_FORN", SEP_FUNC_FORN);
					values1.put("CONF_FUNC_FORN", CONF_FUNC_FORN);
					BancoDeDados.update("FORNECEDORES", values1, "COD_FORN="+sqlText(COD_FORN));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_FORN", SEP_FUNC_FORN);
					values1.put("CONF_FUNC_FORN", CONF_FUNC_FORN);
					BancoDeDados.update("CARGA_ITN", values1, "COD_FORN="+sqlText(COD_FORN));
				}
			}

			// Street assignees go to SECAO and CARGA_ITN, matched by RUA, the same way as
			// suppliers.
			if(Ruas!=null && Ruas.size()>0) {
				for (int i = 0; i < Ruas.size(); i++) {
					TJSONObject row =  (TJSONObject) Ruas.getAsJsonObject(i);
					String RUA = row.getString("RUA");
					String SEP_FUNC_RUA = row.getString("SEP_FUNC_RUA");
					String CONF_FUNC_RUA = row.getString("CONF_FUNC_RUA");
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA", SEP_FUNC_RUA);
					values1.put("CONF_FUNC_RUA", CONF_FUNC_RUA);
					BancoDeDados.update("SECAO", values1, "RUA="+sqlText(RUA));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA", SEP_FUNC_RUA);
					values1.put("CONF_FUNC_RUA", CONF_FUNC_RUA);
					BancoDeDados.update("CARGA_ITN", values1, "RUA="+sqlText(RUA));
				}
			}
			if(RuasBlocos!=null && RuasBlocos.size()>0) {
				for (int i = 0; i < RuasBlocos.size(); i++) {
					TJSONObject row =  (TJSONObject) RuasBlocos.getAsJsonObject(i);
					String RUA_BLOCO = row.getString("RUA_BLOCO");
					String SEP_FUNC_RUA_BLOCO = row.getString("SEP_FUNC_RUA_BLOCO");
					String CONF_FUNC_RUA_BLOCO = row.getString("CONF_FUNC_RUA_BLOCO");
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA_BLOCO", SEP_FUNC_RUA_BLOCO);
					values1.put("CONF_FUNC_RUA_BLOCO", CONF_FUNC_RUA_BLOCO);
					BancoDeDados.update("SECAO", values1, "RUA_BLOCO="+sqlText(RUA_BLOCO));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA_BLOCO", SEP_FUNC_RUA_BLOCO);
					values1.put("CONF_FUNC_RUA_BLOCO", CONF_FUNC_RUA_BLOCO);
					BancoDeDados.update("CARGA_ITN", values1, "RUA_BLOCO="+sqlText(RUA_BLOCO));
				}
			}

			// A flag is true only when the key exists, is not null and equals "S". A missing key
			// or any other value yields "N".
			boolean permissao_forn =  dados.has("VALIDA_FORN_SEP") && dados.getString("VALIDA_FORN_SEP")!=null && dados.getString("VALIDA_FORN_SEP").equals("S");
			boolean permissao_rua =  dados.has("VALIDA_RUA_SEP") && dados.getString("VALIDA_RUA_SEP")!=null && dados.getString("VALIDA_RUA_SEP").equals("S");
			boolean permissao_rua_bloco =  dados.has("VALIDA_RUA_BLOCO_SEP") && dados.getString("VALIDA_RUA_BLOCO_SEP")!=null && dados.getString("VALIDA_RUA_BLOCO_SEP").equals("S");
			boolean permissao_bordero =  dados.has("VALIDA_CARGA_SEP") && dados.getString("VALIDA_CARGA_SEP")!=null && dados.getString("VALIDA_CARGA_SEP").equals("S");
		// The flags are set on the in-memory user first, and the update below reads them back from
		// there. Memory and database therefore hold the same four values.
		Global.getGlobal().getUsuario().setVALIDA_FORN_SEP(permissao_forn ? "S" : "N" );
		Global.getGlobal().getUsuario().setVALIDA_RUA_SEP(permissao_rua ? "S" : "N" );
		Global.getGlobal().getUsuario().setVALIDA_RUA_BLOCO_SEP(permissao_rua_bloco ? "S" : "N" );
		Global.getGlobal().getUsuario().setVALIDA_CARGA_SEP(permissao_bordero ? "S" : "N" );
		ContentValues values = new ContentValues();
		values.put("VALIDA_FORN_SEP", Global.getGlobal().getUsuario().getVALIDA_FORN_SEP());
		values.put("VALIDA_RUA_SEP", Global.getGlobal().getUsuario().getVALIDA_RUA_SEP());
		values.put("VALIDA_RUA_BLOCO_SEP", Global.getGlobal().getUsuario().getVALIDA_RUA_BLOCO_SEP());
		values.put("VALIDA_CARGA_SEP", Global.getGlobal().getUsuario().getVALIDA_CARGA_SEP());
		BancoDeDados.update("USARIOS", values, "COD_FUNC="+ sqlText(Global.getGlobal().getUsuario().getCOD_FUNC()));

		// This is reached only when every step above finished without returning or throwing. Only
		// then is the transaction marked successful before endTransaction runs.
		BancoDeDados.setTransactionSuccessful();

		} finally {
			BancoDeDados.endTransaction();
		}
		return true;
	}

	/**
	 * Gson counterpart of padrao_com_transacao for the site endpoint. It also writes RUA, BLOCO
	 * and RUA_BLOCO on each item and treats JSON nulls in assignee fields as "". Street arrays use
	 * the short keys R/SR/CR and RB/SRB/CRB.
	 */
	private Boolean padrao_com_transacao2(JsonObject dados) {
		BancoDeDados.beginTransaction();
		try
		{
			// get returns null for a missing key, so a reply without PRODUTOS or FORNECEDORES
			// throws here. doInBackground reports that as "FALHA".
			JsonArray Prods  = (JsonArray) dados.get("PRODUTOS").getAsJsonArray();
			JsonArray Fornecedores = (JsonArray) dados.get("FORNECEDORES").getAsJsonArray();
			JsonArray Ruas  = dados.has("RUAS") ? (JsonArray) dados.get("RUAS").getAsJsonArray() : null;
			JsonArray RuasBlocos  = dados.has("RUAS_BLOCOS") ? (JsonArray) dados.get("RUAS_BLOCOS").getAsJsonArray() : null;


			// Only for a whole-carga import, every supplier and section assignment is blanked
			// first ("1=1" matches all rows). The FORNECEDORES, RUAS and RUAS_BLOCOS lists then
			// restore the current ones.
			if(this.codProd==null || f.parseIntDef(this.codProd,0)==0) {
				ContentValues values = new ContentValues();
				values.put("SEP_FUNC_FORN", "");
				values.put("CONF_FUNC_FORN", "");
				BancoDeDados.update("FORNECEDORES", values, "1=1");

				values = new ContentValues();
				values.put("SEP_FUNC_RUA", "");
				values.put("SEP_FUNC_RUA_BLOCO", "");
				values.put("CONF_FUNC_RUA", "");
				values.put("CONF_FUNC_RUA_BLOCO", "");
				BancoDeDados.update("SECAO", values, "1=1");
			}

			if(Prods!=null && Prods.size()>0) {
				ContentValues values = new ContentValues();
				values.put("QTD", 0.0);
				values.put("QTD_CORTE", 0.0);
				values.put("QTD_CONFERIDO", 0.0);
				values.put("QTD_FALTA", 0.0);
				values.put("QTD_FALTA_CONFERENCIA", 0.0);
				values.put("QTD_CONFERIDO_LOCAL", 0.0);
				values.put("QTD_FALTA_LOCAL", 0.0);
				values.put("QTD_FALTA_CONFERENCIA_LOCAL", 0.0);
				values.put("SEP_FUNC","");
				values.put("CONF_FUNC","");
				// Unlike the DSProxy path, the per-item copies of the supplier, street and
				// street-block checkers are also cleared here.
				values.put("CONF_FUNC_FORN","");
				values.put("CONF_FUNC_RUA","");
				values.put("CONF_FUNC_RUA_BLOCO","");

				String where = " COD_BORD=" + sqlText(this.codCarga) + " ";
				if(this.codProd!=null && f.parseIntDef(this.codProd,0)>0)
					where += " AND COD_PROD=" + sqlText(this.codProd);

				BancoDeDados.update("CARGA_ITN", values, where);

				for (int i = 0; i < Prods.size(); i++) {

					publishProgress("Gravando Itens...(" + (i + 1) + "/" + Prods.size() + ")");
					if (isCancel) {
						erro = "CANCELADO";
						return false;
					}
					JsonObject row = (JsonObject) Prods.get(i).getAsJsonObject();

					ContentValues values1 = new ContentValues();

					if (isSeparacao) {
						values1.put("COD_FORN", row.get("COD_FORN").getAsString());
						values1.put("RUA", row.get("RUA").getAsString());
						values1.put("BLOCO", row.get("BLOCO").getAsString());
						values1.put("RUA_BLOCO", row.get("RUA_BLOCO").getAsString());
						values1.put("QTD", row.get("TOTAL_ITENS").getAsDouble());
						values1.put("QTD_CONFERIDO", row.get("QTD_SEPARADO").getAsDouble());
						values1.put("QTD_FALTA", row.get("QTD_FALTA").getAsDouble());
						values1.put("QTD_FALTA_CONFERENCIA", 0.0);
						// The extra isJsonNull test is needed because Gson keeps explicit nulls as
						// JsonNull, and getAsString on it throws.
						values1.put("SEP_FUNC", (row.has("SEP_FUNC") && !row.get("SEP_FUNC").isJsonNull() ? row.get("SEP_FUNC").getAsString() : ""));
						values1.put("CONF_FUNC", (row.has("CONF_FUNC") && !row.get("CONF_FUNC").isJsonNull() ? row.get("CONF_FUNC").getAsString() : ""));
						if (row.has("QTD_CORTE"))
							values1.put("QTD_CORTE", row.get("QTD_CORTE").getAsDouble());
					} else {
						values1.put("COD_FORN", row.get("COD_FORN").getAsString());
						values1.put("RUA", row.get("RUA").getAsString());
						values1.put("BLOCO", row.get("BLOCO").getAsString());
						values1.put("RUA_BLOCO", row.get("RUA_BLOCO").getAsString());
						values1.put("QTD", row.get("QTD_SEPARADO").getAsDouble());
						values1.put("QTD_CONFERIDO", row.get("QTD_CONFERIDO").getAsDouble());
						values1.put("QTD_FALTA", 0);
						values1.put("QTD_FALTA_CONFERENCIA", row.get("QTD_FALTA_CONFERENCIA").getAsDouble());
						values1.put("QTD_CORTE", 0);
						values1.put("SEP_FUNC", (row.has("SEP_FUNC") && !row.get("SEP_FUNC").isJsonNull() ? row.get("SEP_FUNC").getAsString() : ""));
						values1.put("CONF_FUNC", (row.has("CONF_FUNC") && !row.get("CONF_FUNC").isJsonNull() ? row.get("CONF_FUNC").getAsString() : ""));
					}
					// Same key rule as the other import. GELADO defaults to "N" when absent.
					String CODIGO_INTERNO = row.get("COD_BORD").getAsString() + row.get("COD_PROD").getAsString() +
							(row.has("GELADO") ? row.get("GELADO").getAsString() : "N");
					BancoDeDados.update("CARGA_ITN", values1, "CODIGO_INTERNO=" + sqlText(CODIGO_INTERNO));
				}
			}

			if(Fornecedores!=null && Fornecedores.size()>0) {
				for (int i = 0; i < Fornecedores.size(); i++) {
					JsonObject row =  (JsonObject) Fornecedores.get(i).getAsJsonObject();
					String COD_FORN = row.get("COD_FORN").getAsString();
					// COD_FORN itself is read without a null check, so a null code makes
					// getAsString throw and fails the whole import.
					String SEP_FUNC_FORN = row.get("SEP_FUNC_FORN").isJsonNull() ? "" :  row.get("SEP_FUNC_FORN").getAsString();
					String CONF_FUNC_FORN = row.get("CONF_FUNC_FORN").isJsonNull() ? "" : row.get("CONF_FUNC_FORN").getAsString();
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_FORN", SEP_FUNC_FORN);
					values1.put("CONF_FUNC_FORN", CONF_FUNC_FORN);
					BancoDeDados.update("FORNECEDORES", values1, "COD_FORN="+sqlText(COD_FORN));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_FORN", SEP_FUNC_FORN);
					values1.put("CONF_FUNC_FORN", CONF_FUNC_FORN);
					BancoDeDados.update("CARGA_ITN", values1, "COD_FORN="+sqlText(COD_FORN));
				}
			}

			if(Ruas!=null && Ruas.size()>0) {
				for (int i = 0; i < Ruas.size(); i++) {
					JsonObject row =  (JsonObject) Ruas.get(i).getAsJsonObject();
					String RUA = row.get("R").getAsString();
					String SEP_FUNC_RUA = row.get("SR").isJsonNull() ? "" :row.get("SR").getAsString();
					String CONF_FUNC_RUA = row.get("CR").isJsonNull() ? "" :row.get("CR").getAsString();
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA", SEP_FUNC_RUA);
					values1.put("CONF_FUNC_RUA", CONF_FUNC_RUA);
					BancoDeDados.update("SECAO", values1, "RUA="+sqlText(RUA));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA", SEP_FUNC_RUA);
					values1.put("CONF_FUNC_RUA", CONF_FUNC_RUA);
					BancoDeDados.update("CARGA_ITN", values1, "RUA="+sqlText(RUA));
				}
			}
			if(RuasBlocos!=null && RuasBlocos.size()>0) {
				for (int i = 0; i < RuasBlocos.size(); i++) {
					JsonObject row =  (JsonObject) RuasBlocos.get(i).getAsJsonObject();
					String RUA_BLOCO = row.get("RB").getAsString();
					String SEP_FUNC_RUA_BLOCO = row.get("SRB").isJsonNull() ? "" :  row.get("SRB").getAsString();
					String CONF_FUNC_RUA_BLOCO = row.get("CRB").isJsonNull() ? "" :  row.get("CRB").getAsString();
					ContentValues values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA_BLOCO", SEP_FUNC_RUA_BLOCO);
					values1.put("CONF_FUNC_RUA_BLOCO", CONF_FUNC_RUA_BLOCO);
					BancoDeDados.update("SECAO", values1, "RUA_BLOCO="+sqlText(RUA_BLOCO));
					values1 = new ContentValues();
					values1.put("SEP_FUNC_RUA_BLOCO", SEP_FUNC_RUA_BLOCO);
					values1.put("CONF_FUNC_RUA_BLOCO", CONF_FUNC_RUA_BLOCO);
					BancoDeDados.update("CARGA_ITN", values1, "RUA_BLOCO="+sqlText(RUA_BLOCO));
				}
			}

			// The same "S"-only rule as before, with JsonNull taking the place of a null string.
			boolean permissao_forn =  dados.has("VALIDA_FORN_SEP") && !dados.get("VALIDA_FORN_SEP").isJsonNull() && dados.get("VALIDA_FORN_SEP").getAsString().equals("S");
			boolean permissao_rua =  dados.has("VALIDA_RUA_SEP") && !dados.get("VALIDA_RUA_SEP").isJsonNull() && dados.get("VALIDA_RUA_SEP").getAsString().equals("S");
			boolean permissao_rua_bloco =  dados.has("VALIDA_RUA_BLOCO_SEP") && !dados.get("VALIDA_RUA_BLOCO_SEP").isJsonNull() && dados.get("VALIDA_RUA_BLOCO_SEP").getAsString().equals("S");
			boolean permissao_bordero =  dados.has("VALIDA_CARGA_SEP") && !dados.get("VALIDA_CARGA_SEP").isJsonNull() && dados.get("VALIDA_CARGA_SEP").getAsString().equals("S");
			Global.getGlobal().getUsuario().setVALIDA_FORN_SEP(permissao_forn ? "S" : "N" );
			Global.getGlobal().getUsuario().setVALIDA_RUA_SEP(permissao_rua ? "S" : "N" );
			Global.getGlobal().getUsuario().setVALIDA_RUA_BLOCO_SEP(permissao_rua_bloco ? "S" : "N" );
			Global.getGlobal().getUsuario().setVALIDA_CARGA_SEP(permissao_bordero ? "S" : "N" );
			ContentValues values = new ContentValues();
			values.put("VALIDA_FORN_SEP", Global.getGlobal().getUsuario().getVALIDA_FORN_SEP());
			values.put("VALIDA_RUA_SEP", Global.getGlobal().getUsuario().getVALIDA_RUA_SEP());
			values.put("VALIDA_RUA_BLOCO_SEP", Global.getGlobal().getUsuario().getVALIDA_RUA_BLOCO_SEP());
			values.put("VALIDA_CARGA_SEP", Global.getGlobal().getUsuario().getVALIDA_CARGA_SEP());
			BancoDeDados.update("USARIOS", values, "COD_FUNC="+ sqlText(Global.getGlobal().getUsuario().getCOD_FUNC()));

			BancoDeDados.setTransactionSuccessful();

		} finally {
			BancoDeDados.endTransaction();
		}
		return true;
	}

	/**
	 * String.valueOf turns null into "null", which becomes the literal 'null' rather than SQL
	 * NULL. sqlEscapeString wraps the text in single quotes and doubles embedded ones, so D'AGUA
	 * becomes 'D''AGUA'.
	 */
	private static String sqlText(Object valor) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}
}
