/*
 * Stores and loads the app's single settings row in the CONFIGURACAO table. gravarConfiguracao
 * always writes ID_CONFIGURACAO "1" together with every field of the Configuracao bean and passes
 * them to BancoDeDados.update. getConfiguracao selects the row with that same id, so both methods
 * work on one fixed record. Three optional columns, IP_SECUNDARIO, IP_SGI and
 * EXIBIR_INFO_CARGA_LIST_PRODUTO, are written only when the bean value is non-null and read only
 * when the column is not NULL. Column names must match between the two methods, including the
 * pairs where a bean field and its column differ in name.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Configuracao;

public class DBConfiguracao {

	/**
	 * Every member is static; the private constructor stops instances from being created.
	 */
	private DBConfiguracao(){
		
	}

	/**
	 * Fills ContentValues with the fixed id and every setting, then calls BancoDeDados.update with
	 * a null where clause and returns its long result.
	 */
	public static long gravarConfiguracao(Configuracao obj){
		ContentValues args = new ContentValues();
		
		// ** ID - FIXO
		args.put("ID_CONFIGURACAO", "1" );
                
		// The bean's IP field is stored in IP_SERVIDOR, and getConfiguracao reads it back from
		// that column into setIP.
		args.put("IP_SERVIDOR", obj.getIP());
		args.put("TIPO_MAPA", obj.getTIPO_MAPA() );
		args.put("TIPO_LISTA", obj.getTIPO_LISTA() );	
		args.put("NR_REGISTROS", obj.getNR_REGISTROS() );
		args.put("TIPO_DESCONTO", obj.getTIPO_DESCONTO() );  
		// The bean's TECLADO field goes into the TIPO_TECLADO column, and getConfiguracao maps it
		// back the same way.
		args.put("TIPO_TECLADO", obj.getTECLADO() );		
		args.put("TIPO_IMPRESSAO", obj.getTIPO_IMPRESSAO() );
		args.put("TIPO_FILTRO_PRODUTO", obj.getTIPO_FILTRO_PRODUTO() );
		// The bean field is named CHAVE_PES_ADC_PROD but the column is CHAVE_PES_ADD_PROD; the
		// read side uses the same pair.
		args.put("CHAVE_PES_ADD_PROD", obj.getCHAVE_PES_ADC_PROD());
		args.put("EMAIL", obj.getEMAIL());		
		args.put("SENHA", obj.getSENHA());
		args.put("HOST", obj.getHOST());
		args.put("FOTO", obj.getFOTO() );
		// The sync date is stored under DATA_SINCRO and read back with setDataSincronizacao.
		args.put("DATA_SINCRO", obj.getDataSincronizacao() );	
		args.put("TABELA", obj.getTABELA() );
		args.put("PORTA", obj.getPORTA() );		
		args.put("IMAGEM_CUPOM", obj.getIMAGEM_CUPOM() );	
		args.put("SCANNER", obj.getSCANNER() );
		args.put("TIPO_EXIBICAO_QTD", obj.getTIPO_EXIBICAO_QTD() );
		args.put("TIPO_PESQUISA_SECAO", obj.getTIPO_PESQUISA_SECAO() );
		args.put("TAMANHO_SCANNER", obj.getTAMANHO_SCANNER() );
		args.put("TEMPO_SCANNER", obj.getTEMPO_SCANNER() );		
		args.put("ESCONDER_BOTOES_ACAO", obj.getESCONDER_BOTOES_ACAO() );
		args.put("LIMPA_PESQUISA_AUTO", obj.getLIMPA_PESQUISA_AUTO() );	
		args.put("CONEXAO_BLUETOOTH", obj.getCONEXAO_BLUETOOTH() );
		args.put("EXIBIR_TECLADO", obj.getEXIBIR_TECLADO() );		
		args.put("EXIBIR_PRODUTO_ALERTA", obj.getEXIBIR_PRODUTO_ALERTA() );
		args.put("TIPO_USO", obj.getTIPO_USO() );			
		args.put("CONFERENCIA_CARGA_GUIADA", obj.getCONFERENCIA_CARGA_GUIADA() );
		args.put("DIFF_EAN13_DUN14", obj.getDIFF_EAN13_DUN14() );		
		args.put("CONFERENCIA_CARGA_ITEM_POR_ITEM", obj.getCONFERENCIA_CARGA_ITEM_POR_ITEM() );		
		args.put("TELA_BALANCO", obj.getTELA_BALANCO() );		
		args.put("TELA_CONFERENCIA_NOTA", obj.getTELA_CONFERENCIA_NOTA() );				
		args.put("OPERADOR_UNICO_FORN", obj.getOPERADOR_UNICO_FORN() );
		args.put("CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO", obj.getCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO() );
		args.put("IMPRESSAO", obj.getIMPRESSAO() );		
		args.put("TIPO_ALERTA_DATA", obj.getTIPO_ALERTA_DATA() );		
		args.put("EXIBE_BTN_CONFIRMAR", obj.getEXIBE_BTN_CONFIRMAR() );		
		args.put("DESCE_PICK_VALDDE_MENOR_AER", obj.getDESCE_PICK_VALDDE_MENOR_AER() );			
		args.put("NR_ITENS_LISTAGEM", obj.getNR_ITENS_LISTAGEM() );	
		args.put("CRG_SEP_PRI_ITEM", obj.getCRG_SEP_PRI_ITEM() );
		args.put("RESSUP_BIPA_SECAO_DESTINO", obj.getRESSUP_BIPA_SECAO_DESTINO() );		
		args.put("NGROK_ATIVO", obj.getNGROK_ATIVO() );
		args.put("NGROK_URL_WS", obj.getNGROK_URL_WS() );
		args.put("NGROK_URL_BI", obj.getNGROK_URL_BI() );
		
		// The fields above are put even when null, which stores SQL NULL in those columns. These
		// three are skipped instead, so args has no key for them at all.
		if (obj.getIP_SECUNDARIO() != null ){
			args.put("IP_SECUNDARIO", obj.getIP_SECUNDARIO() );
		}

		if (obj.getIP_SGI() != null ){
			args.put("IP_SGI", obj.getIP_SGI() );
		}

		if (obj.getEXIBIR_INFO_CARGA_LIST_PRODUTO() != null ){
			args.put("EXIBIR_INFO_CARGA_LIST_PRODUTO", obj.getEXIBIR_INFO_CARGA_LIST_PRODUTO() );
		}

		// Writes to CONFIGURACAO with the same null where clause and trailing 5 used by the other
		// bean writers.
		return BancoDeDados.update("CONFIGURACAO", null, args, 5);
	}

	/**
	 * Returns null when no row has id '1', a fully filled bean when exactly one row does, and
	 * otherwise a bean with only id "1" and an empty IP.
	 */
	public static Configuracao getConfiguracao(){
		Configuracao configuracaoBean = new Configuracao(); 
		Cursor cursor = BancoDeDados.query("SELECT * FROM CONFIGURACAO WHERE ID_CONFIGURACAO = '1'");

		// The count does not depend on cursor position; the single-row branch moves to the first
		// row again before reading.
		cursor.moveToFirst();
		if(cursor.getCount() == 0){
			configuracaoBean = null;
		}else{
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();

				// Each setter reads its column by name through getColumnIndex, so the order of
				// statements here does not matter.
				configuracaoBean.setIP(cursor.getString(cursor.getColumnIndex("IP_SERVIDOR")));
				configuracaoBean.setID_CONFIGURACAO(cursor.getString(cursor.getColumnIndex("ID_CONFIGURACAO")));
				configuracaoBean.setTIPO_MAPA(cursor.getString(cursor.getColumnIndex("TIPO_MAPA")));
				configuracaoBean.setTIPO_LISTA(cursor.getString(cursor.getColumnIndex("TIPO_LISTA")));
				configuracaoBean.setNR_REGISTROS(cursor.getString(cursor.getColumnIndex("NR_REGISTROS")));
				configuracaoBean.setTIPO_DESCONTO(cursor.getString(cursor.getColumnIndex("TIPO_DESCONTO")));
				configuracaoBean.setTECLADO(cursor.getString(cursor.getColumnIndex("TIPO_TECLADO")));
				configuracaoBean.setTIPO_IMPRESSAO(cursor.getString(cursor.getColumnIndex("TIPO_IMPRESSAO")));
				configuracaoBean.setCHAVE_PES_ADC_PROD(cursor.getString(cursor.getColumnIndex("CHAVE_PES_ADD_PROD")));
				configuracaoBean.setEMAIL(cursor.getString(cursor.getColumnIndex("EMAIL")));
				configuracaoBean.setSENHA(cursor.getString(cursor.getColumnIndex("SENHA")));
				configuracaoBean.setHOST(cursor.getString(cursor.getColumnIndex("HOST")));
				configuracaoBean.setFOTO(cursor.getString(cursor.getColumnIndex("FOTO")));
				configuracaoBean.setDataSincronizacao(cursor.getString(cursor.getColumnIndex("DATA_SINCRO")));
				configuracaoBean.setTABELA(cursor.getString(cursor.getColumnIndex("TABELA")));
				configuracaoBean.setPORTA(cursor.getString(cursor.getColumnIndex("PORTA")));	
				configuracaoBean.setIMAGEM_CUPOM(cursor.getString(cursor.getColumnIndex("IMAGEM_CUPOM")));
				configuracaoBean.setSCANNER(cursor.getString(cursor.getColumnIndex("SCANNER")));
				configuracaoBean.setTIPO_FILTRO_PRODUTO(cursor.getString(cursor.getColumnIndex("TIPO_FILTRO_PRODUTO")));	
				// The four scanner and display values are read with getInt, unlike the string
				// settings around them.
				configuracaoBean.setTIPO_EXIBICAO_QTD(cursor.getInt(cursor.getColumnIndex("TIPO_EXIBICAO_QTD")));	
				configuracaoBean.setTIPO_PESQUISA_SECAO(cursor.getInt(cursor.getColumnIndex("TIPO_PESQUISA_SECAO")));	
				configuracaoBean.setTAMANHO_SCANNER(cursor.getInt(cursor.getColumnIndex("TAMANHO_SCANNER")));	
				configuracaoBean.setTEMPO_SCANNER(cursor.getInt(cursor.getColumnIndex("TEMPO_SCANNER")));
				configuracaoBean.setESCONDER_BOTOES_ACAO(cursor.getString(cursor.getColumnIndex("ESCONDER_BOTOES_ACAO")));					
				configuracaoBean.setLIMPA_PESQUISA_AUTO(cursor.getString(cursor.getColumnIndex("LIMPA_PESQUISA_AUTO")));					
				configuracaoBean.setCONEXAO_BLUETOOTH(cursor.getString(cursor.getColumnIndex("CONEXAO_BLUETOOTH")));	
				configuracaoBean.setEXIBIR_TECLADO(cursor.getString(cursor.getColumnIndex("EXIBIR_TECLADO")));					
				configuracaoBean.setEXIBIR_PRODUTO_ALERTA(cursor.getString(cursor.getColumnIndex("EXIBIR_PRODUTO_ALERTA")));	
				configuracaoBean.setTIPO_USO(cursor.getString(cursor.getColumnIndex("TIPO_USO")));					
				configuracaoBean.setCONFERENCIA_CARGA_GUIADA(cursor.getString(cursor.getColumnIndex("CONFERENCIA_CARGA_GUIADA")));	
				configuracaoBean.setDIFF_EAN13_DUN14(cursor.getString(cursor.getColumnIndex("DIFF_EAN13_DUN14")));					
				configuracaoBean.setCONFERENCIA_CARGA_ITEM_POR_ITEM(cursor.getString(cursor.getColumnIndex("CONFERENCIA_CARGA_ITEM_POR_ITEM")));	
				// TELA_BALANCO and TELA_CONFERENCIA_NOTA are read as ints, as are TIPO_ALERTA_DATA
				// below.
				configuracaoBean.setTELA_BALANCO(cursor.getInt(cursor.getColumnIndex("TELA_BALANCO")));	
				configuracaoBean.setTELA_CONFERENCIA_NOTA(cursor.getInt(cursor.getColumnIndex("TELA_CONFERENCIA_NOTA")));	
				configuracaoBean.setOPERADOR_UNICO_FORN(cursor.getString(cursor.getColumnIndex("OPERADOR_UNICO_FORN")));	
				configuracaoBean.setCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO(cursor.getString(cursor.getColumnIndex("CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO")));
				configuracaoBean.setIMPRESSAO(cursor.getString(cursor.getColumnIndex("IMPRESSAO")));	
				configuracaoBean.setTIPO_ALERTA_DATA(cursor.getInt(cursor.getColumnIndex("TIPO_ALERTA_DATA")));	
				configuracaoBean.setEXIBE_BTN_CONFIRMAR(cursor.getString(cursor.getColumnIndex("EXIBE_BTN_CONFIRMAR")));
				configuracaoBean.setDESCE_PICK_VALDDE_MENOR_AER(cursor.getString(cursor.getColumnIndex("DESCE_PICK_VALDDE_MENOR_AER")));			
				configuracaoBean.setNR_ITENS_LISTAGEM(cursor.getString(cursor.getColumnIndex("NR_ITENS_LISTAGEM")));	
				configuracaoBean.setCRG_SEP_PRI_ITEM(cursor.getString(cursor.getColumnIndex("CRG_SEP_PRI_ITEM")));	
				configuracaoBean.setRESSUP_BIPA_SECAO_DESTINO(cursor.getString(cursor.getColumnIndex("RESSUP_BIPA_SECAO_DESTINO")));	
				configuracaoBean.setNGROK_ATIVO(cursor.getString(cursor.getColumnIndex("NGROK_ATIVO")));
				configuracaoBean.setNGROK_URL_WS(cursor.getString(cursor.getColumnIndex("NGROK_URL_WS")));
				configuracaoBean.setNGROK_URL_BI(cursor.getString(cursor.getColumnIndex("NGROK_URL_BI")));

				// Checking isNull first leaves the bean field untouched when the column is NULL,
				// which matches the write side where a null value adds no key.
				if (!cursor.isNull(cursor.getColumnIndex("IP_SECUNDARIO"))) {
					configuracaoBean.setIP_SECUNDARIO(cursor.getString(cursor.getColumnIndex("IP_SECUNDARIO")));
				}

				if (!cursor.isNull(cursor.getColumnIndex("IP_SGI"))) {
					configuracaoBean.setIP_SGI(cursor.getString(cursor.getColumnIndex("IP_SGI")));
				}


				// EXIBIR_INFO_CARGA_LIST_PRODUTO follows the same rule as the two IP columns
				// above.
				if (!cursor.isNull(cursor.getColumnIndex("EXIBIR_INFO_CARGA_LIST_PRODUTO"))) {
					configuracaoBean.setEXIBIR_INFO_CARGA_LIST_PRODUTO(cursor.getString(cursor.getColumnIndex("EXIBIR_INFO_CARGA_LIST_PRODUTO")));
				}
			}else{
				// This branch runs when more than one row has id '1'; only the id and an empty IP
				// are set, and every other field keeps the value from the new Configuracao.
				configuracaoBean.setID_CONFIGURACAO("1");
				configuracaoBean.setIP("");
			}
		}
		return configuracaoBean;
	}
}
