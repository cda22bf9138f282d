/*
 * Maps conference volumes between ConferenciaNota2Volume objects and the CONF_VOLUME table,
 * following the same save, read-by-id and delete pattern as the header class. Saving builds column
 * values from the bean and sends them to BancoDeDados.update, and reading fills one bean from a
 * SELECT on ID_CONF_VOLUME. Deleting clears the volume's CONF_VOLUME_ITN rows before the volume
 * row itself. Every method calls Global.incFunc first.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Validacoes;

public class DBConferenciaNota2Volume {

	private DBConferenciaNota2Volume(){

	}

	/**
	 * Convenience overload that passes the writable database of the BancoDeDados singleton to the
	 * two-argument version.
	 */
	public static long gravarConferenciaNota2Volume(ConferenciaNota2Volume conferenciaNotaVolume) {
		return gravarConferenciaNota2Volume(conferenciaNotaVolume,BancoDeDados.getInstancia().getWritableDatabase());
	}

	
	/**
	 * Copies each volume field into column values and writes them with BancoDeDados.update on
	 * CONF_VOLUME, returning the id that call gives back.
	 */
	public static long gravarConferenciaNota2Volume(ConferenciaNota2Volume conferenciaNotaVolume,SQLiteDatabase db) {
		Global.incFunc();
		long id = 0;
		ContentValues cv = new ContentValues();
		cv.put("ID_CONF_VOLUME", conferenciaNotaVolume.getID_CONF_VOLUME());
		cv.put("STATUS", conferenciaNotaVolume.getSTATUS());
		cv.put("COD_FUNC", conferenciaNotaVolume.getCOD_FUNC());
		cv.put("SIT_ATUAL", conferenciaNotaVolume.getSIT_ATUAL());
		cv.put("ULTIMO_PRODUTO", conferenciaNotaVolume.getULTIMO_PRODUTO());

		// DATA_CADASTRO is put only when set, so a null date leaves the column out of the write.
		if (conferenciaNotaVolume.getDATA_CADASTRO() != null) {
			cv.put("DATA_CADASTRO",Validacoes.converterDateEmStringFormatoBanco(conferenciaNotaVolume.getDATA_CADASTRO()));
		}
		
		id = BancoDeDados.update("CONF_VOLUME", null, cv, 5);

		return id;
	}

	
	public static ConferenciaNota2Volume getConferenciaNota2Volume(int idConfVolume) {
		Global.incFunc();
		
		String sql = "";
		
		sql += " SELECT * FROM CONF_VOLUME C  ";
		sql +=" WHERE C.ID_CONF_VOLUME="+idConfVolume;
		
		Cursor tabela = BancoDeDados.query(sql);
		
		ConferenciaNota2Volume resp = null;
		
		if (tabela != null) {

			// The loop keeps only the last matching row; when nothing matches, resp stays null and
			// is returned as null.
			for (boolean comDados = tabela.moveToFirst(); comDados; comDados = tabela.moveToNext()) {
				
				resp = new ConferenciaNota2Volume();
				resp.setID_CONF_VOLUME(tabela.getInt(tabela.getColumnIndex("ID_CONF_VOLUME")));
				resp.setSTATUS(tabela.getString(tabela.getColumnIndex("STATUS")));
				resp.setSIT_ATUAL(tabela.getString(tabela.getColumnIndex("SIT_ATUAL")));
				resp.setCOD_FUNC(tabela.getString(tabela.getColumnIndex("COD_FUNC")));
				resp.setULTIMO_PRODUTO(tabela.getString(tabela.getColumnIndex("ULTIMO_PRODUTO")));
				// Unlike the header's DT_CADASTRO, this date is parsed with its time part.
				resp.setDATA_CADASTRO(Validacoes.converterStringEmDateComHoraFormatoBanco(tabela.getString(tabela.getColumnIndex("DATA_CADASTRO"))));

			}
		}
		tabela.close();
		
		return resp;
		
	}


	public static void deletarConferenciaNota2Volume(int idConfVolume) {
		Global.incFunc();
		// The volume's items go first, then the volume row, so no item is left pointing at a
		// deleted volume.
		BancoDeDados.delete("CONF_VOLUME_ITN", "ID_CONF_VOLUME=" + idConfVolume, null);
		BancoDeDados.delete("CONF_VOLUME", "ID_CONF_VOLUME=" + idConfVolume, null);
	}



}
