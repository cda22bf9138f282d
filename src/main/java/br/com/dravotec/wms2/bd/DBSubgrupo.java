/*
 * Stores and reads SUBGRUPOS rows: gravarGrupo sends COD_SGRUP and DESCRICAO to
 * BancoDeDados.update, and getSubgrupo looks one up by its code.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SubgrupoProduto;

public class DBSubgrupo {
	
	public static long gravarGrupo(SubgrupoProduto subGrupo){
		Global.incFunc();
		ContentValues dados = new ContentValues();
		dados.put("COD_SGRUP", 			subGrupo.getCOD_SGRUP());
		dados.put("DESCRICAO", 			subGrupo.getDESCRICAO());
		return BancoDeDados.update("SUBGRUPOS", null, dados, 5);
	}
	
	public static SubgrupoProduto getSubgrupo(String codSub){
		Global.incFunc();
		SubgrupoProduto subgrupo = null;
		// Quotes in codSub are doubled; a null codSub is concatenated as the text null, giving
		// COD_SGRUP = 'null'.
		String sql = "SELECT * FROM SUBGRUPOS WHERE COD_SGRUP = '"+ (codSub == null ? null : codSub.replace("'", "''")) +"'";
		Cursor c = BancoDeDados.query(sql);
		// Only the first matching row is read; with no match the result stays null.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			subgrupo = new SubgrupoProduto();
			subgrupo.setCOD_SGRUP	(c.getString	(c.getColumnIndex("COD_SGRUP")));
			subgrupo.setDESCRICAO	(c.getString	(c.getColumnIndex("DESCRICAO")));
		}
		c.close();
		return subgrupo;
	}
	
	

	
}
