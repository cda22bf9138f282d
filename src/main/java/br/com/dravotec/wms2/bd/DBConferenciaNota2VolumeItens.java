/*
 * Reads and writes the items of a conference volume in CONF_VOLUME_ITN.
 * gravarConferenciaNota2VolumeItem maps an item to column values, and getID looks up one item's ID
 * by volume, product and expiry date. list builds a filtered, ordered query that joins products,
 * suppliers and sections and turns each row into a bean. The two apagar methods delete a single
 * item by ID or all items of a volume. Text arguments spliced into SQL text pass through
 * escaparAspas first.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Validacoes;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class DBConferenciaNota2VolumeItens {

	/**
	 * The private constructor leaves the class usable only through its static methods.
	 */
	private DBConferenciaNota2VolumeItens(){

	}

	// Duplica aspas simples para uso seguro dentro de literais SQL
	private static String escaparAspas(String valor) {
		// For example "AB'C" becomes "AB''C", so a quote inside the value no longer ends the
		// surrounding SQL literal early.
		return valor == null ? null : valor.replace("'", "''");
	}

	public static long gravarConferenciaNota2VolumeItem(ConferenciaNota2VolumeItem conferenciaNota2VolumeItem) {
		Global.incFunc();
		long id = 0;

		ContentValues cv = new ContentValues();

		// ID is put only when positive, so an item with ID 0 is written without that column.
		if(conferenciaNota2VolumeItem.getID()>0){
			cv.put("ID", conferenciaNota2VolumeItem.getID());
		}
		cv.put("ID_CONF_VOLUME", conferenciaNota2VolumeItem.getID_CONF_VOLUME());
		cv.put("COD_PROD", conferenciaNota2VolumeItem.getCOD_PROD());
		cv.put("COD_FUNC", conferenciaNota2VolumeItem.getCOD_FUNC());

		// Counted and addressed quantities are each kept as a pair of columns; list's EP filter
		// compares the two sums.
		cv.put("QTD", conferenciaNota2VolumeItem.getQTD());
		cv.put("QTD_LOCAL", conferenciaNota2VolumeItem.getQTD_LOCAL());

		cv.put("QTD_ENDERECADA", conferenciaNota2VolumeItem.getQTD_ENDERECADA());
		cv.put("QTD_ENDERECADA_LOCAL", conferenciaNota2VolumeItem.getQTD_ENDERECADA_LOCAL());

		cv.put("ULTIMA_CONFERENCIA", conferenciaNota2VolumeItem.getULTIMA_CONFERENCIA());
		cv.put("ORDEM", conferenciaNota2VolumeItem.getORDEM());

		cv.put("COD_FORN", conferenciaNota2VolumeItem.getCOD_FORN());
		cv.put("CONT_FUNC_FORN", conferenciaNota2VolumeItem.getCONT_FUNC_FORN());
		cv.put("END_FUNC_FORN", conferenciaNota2VolumeItem.getEND_FUNC_FORN());

		cv.put("CODIGO_BIPADO", conferenciaNota2VolumeItem.getCODIGO_BIPADO());
		// The LocalDate is converted to a Date and formatted the same way getID formats it, so
		// later lookups compare equal strings; null leaves the column out.
		if (conferenciaNota2VolumeItem.getDATA_VENCIMENTO()!=null) {
			cv.put("DATA_VENCIMENTO", Validacoes.converterDateEmStringFormatoBanco(conferenciaNota2VolumeItem.getDATA_VENCIMENTO().toDate()));
		}

		id = BancoDeDados.update("CONF_VOLUME_ITN", null, cv, 5);
		return id;
	}
	


	public static int getID(int idConfVolume,String codProd,LocalDate dtVencimento){
		Global.incFunc();

		String sql = " SELECT ID FROM CONF_VOLUME_ITN WHERE ";


		String where =" ID_CONF_VOLUME="+idConfVolume+ " AND COD_PROD='"+escaparAspas(codProd)+"'";
		// A null date is matched with IS NULL because a comparison with NULL in SQL never matches.
		if(dtVencimento==null){
			where +=" AND DATA_VENCIMENTO IS NULL";
		} else {
			where +=" AND DATA_VENCIMENTO='"+ Validacoes.converterDateEmStringFormatoBanco(dtVencimento.toDate())+"'";
		}

		sql +=where;

		Cursor tabela = BancoDeDados.query(sql);

		int id=0;

		// Only exactly one matching row yields an ID; zero or several matches return 0.
		if(tabela.getCount()==1){
			tabela.moveToFirst();
			id = tabela.getInt(0);
		}
		tabela.close();

		return id;
	}

	public static ArrayList<ConferenciaNota2VolumeItem> list(int idConfVolume,String codProd,
														   String codSecao,String sit,String cod_fornecedor
			,boolean apenasQtdLocal,boolean apenasQtdLocalNota){
		Global.incFunc();

		Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();

		// The always-true seed lets every later filter be appended with a leading AND.
		String where = " 1=1 ";
		if (codProd!=null && !codProd.isEmpty()){
			where += " AND ITN.COD_PROD = '"+escaparAspas(codProd)+ "'";
		}



		if(codSecao != null && !codSecao.isEmpty()) {
			// When TIPO_PESQUISA_SECAO is 0, codSecao is compared with the section code; any other
			// value compares it with RUA.
			if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
				where += " AND SEC.COD_SEC = '" + escaparAspas(codSecao) + "'";
			} else {
				where += " AND SEC.RUA = '" + escaparAspas(codSecao) + "'";
			}
		}

		if (idConfVolume>0){
			where += " AND ITN.ID_CONF_VOLUME = "+idConfVolume;
		}

		if (cod_fornecedor!=null && !cod_fornecedor.isEmpty()){
			where += " AND P.COD_FORN = '"+escaparAspas(cod_fornecedor)+ "'";
		}

		if(sit != null && !sit.isEmpty()) {
			// EP keeps items whose addressed total differs from the counted total, e.g. QTD 10
			// plus QTD_LOCAL 2 against 8 addressed gives -4, so the item stays; C adds no filter,
			// E keeps any item with an addressed quantity, and other codes add nothing.
			if (sit.equals("EP")) {
				where += " AND ((ITN.QTD_ENDERECADA + ITN.QTD_ENDERECADA_LOCAL) - (ITN.QTD + ITN.QTD_LOCAL )) != 0";
			} else if (sit.equals("C")) {
				// sem filtro adicional
			} else if (sit.equals("E")) {
				where += " AND (ITN.QTD_ENDERECADA + ITN.QTD_ENDERECADA_LOCAL) > 0.0 ";
			}

		}

		if(apenasQtdLocal){
			where += " AND (ITN.QTD_LOCAL > 0.0) ";
		}


		if(apenasQtdLocalNota){
			where += " AND (ITN.QTD_LOCAL > 0.0) ";
		}

		Empresa.isMONGOIOS();

		// Left joins keep items whose product, supplier or section is missing, and grouping on
		// ITN.ID returns one row per item. Rows sort by ORDEM, then section and product
		// descriptions, with the most recent ULTIMA_CONFERENCIA first.
		String sql = "SELECT ITN.* " +
				" FROM CONF_VOLUME_ITN ITN " +
				"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) "+
				"   LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN) " +
				"   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC) " +
				" WHERE "+where+" GROUP BY ITN.ID, ITN.COD_PROD  ORDER BY  ITN.ORDEM, SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";

		ArrayList<ConferenciaNota2VolumeItem> lista = new ArrayList<>();
		
		Cursor tabela = BancoDeDados.query(sql);

		if (tabela != null) {
			try {
				for (boolean c = tabela.moveToFirst(); c; c = tabela.moveToNext()) {
					ConferenciaNota2VolumeItem cn = new ConferenciaNota2VolumeItem();

					cn.setID(tabela.getInt(tabela.getColumnIndex("ID")));
					cn.setID_CONF_VOLUME(tabela.getInt(tabela.getColumnIndex("ID_CONF_VOLUME")));
					cn.setCOD_PROD(tabela.getString(tabela.getColumnIndex("COD_PROD")));
					cn.setCOD_FUNC(tabela.getString(tabela.getColumnIndex("COD_FUNC")));

					cn.setQTD(tabela.getDouble(tabela.getColumnIndex("QTD")));
					cn.setQTD_LOCAL(tabela.getDouble(tabela.getColumnIndex("QTD_LOCAL")));
					cn.setQTD_ENDERECADA(tabela.getDouble(tabela.getColumnIndex("QTD_ENDERECADA")));
					cn.setQTD_ENDERECADA_LOCAL(tabela.getDouble(tabela.getColumnIndex("QTD_ENDERECADA_LOCAL")));

					cn.setULTIMA_CONFERENCIA(tabela.getLong(tabela.getColumnIndex("ULTIMA_CONFERENCIA")));
					cn.setORDEM(tabela.getInt(tabela.getColumnIndex("ORDEM")));

					cn.setCOD_FORN(tabela.getString(tabela.getColumnIndex("COD_FORN")));
					cn.setEND_FUNC_FORN(tabela.getString(tabela.getColumnIndex("END_FUNC_FORN")));
					cn.setCONT_FUNC_FORN(tabela.getString(tabela.getColumnIndex("CONT_FUNC_FORN")));


					cn.setCODIGO_BIPADO(tabela.getString(tabela.getColumnIndex("CODIGO_BIPADO")));
					// The expiry date is set only when the column is non-null and
					// Validacoes.isValidDate accepts it; otherwise the bean keeps its default.
					if(!tabela.isNull(tabela.getColumnIndex("DATA_VENCIMENTO")) && Validacoes.isValidDate(tabela.getString(tabela.getColumnIndex("DATA_VENCIMENTO")))) {
						cn.setDATA_VENCIMENTO(new LocalDate(Validacoes.converterStringEmDateSemHoraFormatoBanco(tabela.getString(tabela.getColumnIndex("DATA_VENCIMENTO")))));
					}


					lista.add(cn);

				}
			} finally {
				if(tabela!=null) {
					tabela.close();
				}
			}
		}


		// The list is empty when nothing matched or the query returned no cursor.
		return lista;
	}

	
	
	public static boolean apagarItem(ConferenciaNota2VolumeItem conferenciaNotaItem) {
		Global.incFunc();
		boolean apagou = false;
		
		// Deletes by the item's ID; the method returns true only when BancoDeDados.delete reports
		// more than zero rows.
		String where = "ID="+conferenciaNotaItem.getID();
		
		long id = BancoDeDados.delete("CONF_VOLUME_ITN", where, null);
		
		if(id>0) {
			apagou = true;
		}
		
		
		return apagou;
	}

	public static boolean apagarItens(int idConfVolume){
		Global.incFunc();
		boolean apagou = false;

		// Removes every item of the volume; the result is false when the volume had no items.
		String where = "ID_CONF_VOLUME="+idConfVolume;

		long id = BancoDeDados.delete("CONF_VOLUME_ITN", where, null);

		if(id>0) {
			apagou = true;
		}


		return apagou;
	}


	
	
}
