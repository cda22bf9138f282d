/*
 * Maps note-check headers between ConferenciaNota2 objects and the CONF_CAB table. Saving copies
 * the bean's fields into column values and hands them to BancoDeDados.update, and reading runs a
 * SELECT by ID_CONF_CAB, fills a new bean and then has it load its items. Deleting removes the
 * header together with its CONF_ITN rows. All methods are static and call Global.incFunc before
 * any database work.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Validacoes;

public class DBConferenciaNota2 {

	/**
	 * The private constructor leaves the class usable only through its static methods.
	 */
	private DBConferenciaNota2(){

	}

	public static long gravarConferenciaNota2(ConferenciaNota2 conferenciaNota) {
		Global.incFunc();
		long id = 0;
		ContentValues cv = new ContentValues();
		cv.put("ID_CONF_CAB", conferenciaNota.getID_CONF_CAB());
		cv.put("DESCRICAO", conferenciaNota.getDESCRICAO());
		cv.put("STATUS", conferenciaNota.getSTATUS());
		cv.put("CONFERENCIA_CEGA", conferenciaNota.getCONFERENCIA_CEGA());
		cv.put("ENDERECA_AUTO", conferenciaNota.getENDERECA_AUTO());
		cv.put("COD_EMP", conferenciaNota.getCOD_EMP());
		
		// DT_CADASTRO is put only when the bean has a date, so a null date leaves that column out
		// of the values passed on.
		if (conferenciaNota.getDT_CADASTRO() != null) {
			cv.put("DT_CADASTRO",Validacoes.converterDateEmStringFormatoBanco(conferenciaNota.getDT_CADASTRO()));
		}

		// The returned id is whatever BancoDeDados.update returns for CONF_CAB; the null argument
		// and the 5 are passed through unchanged.
		id = BancoDeDados.update("CONF_CAB", null, cv, 5);

		return id;
	}

	
	public static ConferenciaNota2 getConferenciaNota2(int idConf) {
		Global.incFunc();
		
		String sql = "";
		
		sql += " SELECT * FROM CONF_CAB C  ";
		sql +=" WHERE C.ID_CONF_CAB="+idConf+" ";
		
		Cursor tabela = BancoDeDados.query(sql);
		
		ConferenciaNota2 b = null;
		
		if (tabela != null) {

			// If several rows matched, each one overwrites b, so the last row wins; with no rows b
			// stays null and null is returned.
			for (boolean comDados = tabela.moveToFirst(); comDados; comDados = tabela.moveToNext()) {
				
				b = new ConferenciaNota2();
				b.setID_CONF_CAB(tabela.getInt(tabela.getColumnIndex("ID_CONF_CAB")));
				b.setDESCRICAO(tabela.getString(tabela.getColumnIndex("DESCRICAO")));
				b.setSTATUS(tabela.getString(tabela.getColumnIndex("STATUS")));
				b.setCONFERENCIA_CEGA(tabela.getString(tabela.getColumnIndex("CONFERENCIA_CEGA")));
				b.setENDERECA_AUTO(tabela.getString(tabela.getColumnIndex("ENDERECA_AUTO")));
				b.setCOD_EMP(tabela.getInt(tabela.getColumnIndex("COD_EMP")));
				b.setDT_CADASTRO(Validacoes.converterStringEmDateSemHoraFormatoBanco(tabela.getString(tabela.getColumnIndex("DT_CADASTRO"))));
				
				// carregarItens runs only after every header field is set, so it can rely on them.
				b.carregarItens();

			}
		}
		tabela.close();
		
		return b;
		
	}
	
	
	
	public static void deletarConferenciaNota2(int idConf) {
		Global.incFunc();
		// Items in CONF_ITN are deleted before their header in CONF_CAB, child rows first.
		BancoDeDados.delete("CONF_ITN", "ID_CONF_CAB=" + idConf, null);
		BancoDeDados.delete("CONF_CAB", "ID_CONF_CAB=" + idConf, null);
	}

	
	

}
