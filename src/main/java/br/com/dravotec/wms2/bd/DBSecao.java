/*
 * Static SQLite helpers read and write warehouse sections: they build SELECT strings, run them
 * through BancoDeDados.query, and turn the resulting cursor rows into Secao, SecaoRua, SecaoBloco
 * or AutoCompleteItem lists. The public query methods only assemble SQL, then hand it to one of
 * three private mappers (getSecoesBase, getRuasBase, getBlocosBase). Those mappers fill the
 * optional counters only when the query actually selected the matching column. Text values are
 * embedded through literal(), numbers are concatenated directly, and each WHERE clause starts from
 * a constant predicate so optional conditions can be appended with AND. Writes go through
 * ContentValues and BancoDeDados.update, or through a plain DELETE.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoBloco;
import br.com.dravotec.wms2.beans.SecaoRua;
import br.com.dravotec.wms2.validacoes.Validacoes;

import java.util.ArrayList;

/**
 * Holds only static members; the private constructor below stops instantiation.
 */
public class DBSecao  {

	/**
	 * Holds the same DELETE statement that apagarSecoes passes to execSQL; it has no WHERE clause,
	 * so it removes every SECAO row.
	 */
	public static String APAGAR_TABELA_SECAO = "DELETE FROM SECAO";

	private DBSecao () {
		//CONSTRUTOR PRIVADO PARA NÃO INSTANCIAR ESTA CLASSE, UTILIZAR APENAS O RECURSO STATIC
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles embedded quotes, so O'Neil
	 * becomes 'O''Neil'. String.valueOf turns a null argument into the four-letter text null, so a
	 * null never becomes SQL NULL here.
	 */
	private static String literal(String valor) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}

	/**
	 * Puts every column into the ContentValues, including null strings, so the row is written
	 * exactly as the bean holds it. DESCRICAO2 is not among the keys. The result is whatever
	 * BancoDeDados.update returns.
	 */
	public static long gravarSecao(Secao secao){

		Global.incFunc();
		ContentValues val = new ContentValues();

		val.put("ID_LOCAL_ESTOQUE", (secao.getID_LOCAL_ESTOQUE()));
		val.put("DESCRICAO", secao.getDESCRICAO());
		val.put("RUA", secao.getRUA());
		val.put("OCUPADO", secao.getOCUPADO());
		val.put("COD_SEC", secao.getCOD_SEC());
		val.put("ID_ESTOQUE_AEREO_SECAO", (secao.getID_ESTOQUE_AEREO_SECAO()));
		val.put("TABELA", secao.getTABELA());
		val.put("TIPO", secao.getTIPO());
		val.put("LADO", secao.getLADO());
		val.put("BLOCO", secao.getBLOCO());
		val.put("RUA_BLOCO", secao.getRUA_BLOCO());
		val.put("SEP_FUNC_RUA", secao.getSEP_FUNC_RUA());
		val.put("CONF_FUNC_RUA", secao.getCONF_FUNC_RUA());
		val.put("SEP_FUNC_RUA_BLOCO", secao.getSEP_FUNC_RUA_BLOCO());
		val.put("CONF_FUNC_RUA_BLOCO", secao.getCONF_FUNC_RUA_BLOCO());
		val.put("NIVEL", secao.getNIVEL());
		val.put("APARTAMENTO", secao.getAPARTAMENTO());
		val.put("SETA", secao.getSETA());
		val.put("CODIGO_BARRA", secao.getCODIGO_BARRA());
		val.put("DESCRICAO", secao.getDESCRICAO());

		return BancoDeDados.update("SECAO", null, val, 5);
	}

	/**
	 * Unlike gravarSecao, only puts fields that are set: strings must be non-null and the two ids
	 * must be above zero. For example, a Secao with only COD_SEC and RUA filled yields a
	 * ContentValues with just those two keys. Also writes DESCRICAO2, which gravarSecao does not.
	 */
	public static long gravarSecao2(Secao secao){

		Global.incFunc();
		ContentValues val = new ContentValues();

		if(secao.getID_LOCAL_ESTOQUE()>0)
			val.put("ID_LOCAL_ESTOQUE", (secao.getID_LOCAL_ESTOQUE()));
		if(secao.getDESCRICAO()!=null)
			val.put("DESCRICAO", secao.getDESCRICAO());
		if(secao.getRUA()!=null)
			val.put("RUA", secao.getRUA());
		if(secao.getOCUPADO()!=null)
			val.put("OCUPADO", secao.getOCUPADO());
		if(secao.getCOD_SEC()!=null)
			val.put("COD_SEC", secao.getCOD_SEC());
		if(secao.getID_ESTOQUE_AEREO_SECAO()>0)
			val.put("ID_ESTOQUE_AEREO_SECAO", (secao.getID_ESTOQUE_AEREO_SECAO()));
		if(secao.getTABELA()!=null)
			val.put("TABELA", secao.getTABELA());
		if(secao.getTIPO()!=null)
			val.put("TIPO", secao.getTIPO());
		if(secao.getLADO()!=null)
			val.put("LADO", secao.getLADO());
		if(secao.getBLOCO()!=null)
			val.put("BLOCO", secao.getBLOCO());
		if(secao.getRUA_BLOCO()!=null)
			val.put("RUA_BLOCO", secao.getRUA_BLOCO());
		if(secao.getSEP_FUNC_RUA()!=null)
			val.put("SEP_FUNC_RUA", secao.getSEP_FUNC_RUA());
		if(secao.getCONF_FUNC_RUA()!=null)
			val.put("CONF_FUNC_RUA", secao.getCONF_FUNC_RUA());
		if(secao.getSEP_FUNC_RUA_BLOCO()!=null)
			val.put("SEP_FUNC_RUA_BLOCO", secao.getSEP_FUNC_RUA_BLOCO());
		if(secao.getCONF_FUNC_RUA_BLOCO()!=null)
			val.put("CONF_FUNC_RUA_BLOCO", secao.getCONF_FUNC_RUA_BLOCO());
		if(secao.getNIVEL()!=null)
			val.put("NIVEL", secao.getNIVEL());
		if(secao.getAPARTAMENTO()!=null)
			val.put("APARTAMENTO", secao.getAPARTAMENTO());
		if(secao.getSETA()!=null)
			val.put("SETA", secao.getSETA());
		if(secao.getCODIGO_BARRA()!=null)
			val.put("CODIGO_BARRA", secao.getCODIGO_BARRA());
		if(secao.getDESCRICAO2()!=null)
			val.put("DESCRICAO2", secao.getDESCRICAO2());

		return BancoDeDados.update("SECAO", null, val, 5);
	}

	/**
	 * Yields one row per section because of GROUP BY S.COD_SEC. With an id above zero, the
	 * condition on ITN.ID_BALANCO_CAB drops sections that have no matching balance item, even
	 * though the joins are outer joins. ITENS_PENDENTES is a constant, so every Secao gets 0.
	 */
	public static ArrayList<Secao> getSecoesBalanco(int idBalancoCab){
		Global.incFunc();
		return getSecoesBase(
				"    SELECT S.*, "+
						"   0.0 AS ITENS_PENDENTES"+
						" FROM SECAO S "+
						"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
						"   LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.COD_PROD=P.COD_PROD) "+
						" WHERE "+((idBalancoCab>0)? " 1=1 "+" AND ITN.ID_BALANCO_CAB="+idBalancoCab :" 1=1 ")+
						" GROUP BY S.COD_SEC"+
						" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * Same joins and filter as getSecoesBalanco, but grouped by street, so each distinct S.RUA
	 * appears once. Sorting uses the expression from Validacoes.montaOrdenacaoRuas first, with the
	 * raw street text breaking ties.
	 */
	public static ArrayList<SecaoRua> getRuasBalanco(int idBalancoCab){
		Global.incFunc();
		return getRuasBase(
				"    SELECT S.*, "+
						"   0.0 AS ITENS_PENDENTES "+
						" FROM SECAO S "+
						"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
						"   LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.COD_PROD=P.COD_PROD) "+
						" WHERE "+((idBalancoCab>0)? " 1=1 "+" AND ITN.ID_BALANCO_CAB="+idBalancoCab :" 1=1 ")+
						" GROUP BY S.RUA "+
						" ORDER BY "+ Validacoes.montaOrdenacaoRuas("S.RUA")+", S.RUA "
		);
	}

	/**
	 * Aggregates CARGA_ITN per section for one load. PENDENTE counts items whose six conferred and
	 * missing quantities add up to less than QTD. For example, QTD 10 with conferred 4 and missing
	 * 3 gives 7 < 10, so the item adds 1 to PENDENTE, 1 to SEPARADO and 1 to FALTA. Because SECAO
	 * is outer-joined, items with an unknown section still form a group whose section columns are
	 * null.
	 */
	public static ArrayList<Secao> getSecoesCarga (String codBord){

		Global.incFunc();
		// The code is always quoted through literal, so a null codBord filters on the text null
		// rather than matching nothing by SQL rules.
		String filtroBord = " ITN.COD_BORD="+ literal(codBord);

		return getSecoesBase(
				"SELECT Q.* FROM ("+
						"    SELECT S.*, "+
						"   COUNT(ITN.QTD_CONFERIDO) AS QTD, "+
						"    SUM(CASE WHEN((ITN.QTD_CONFERIDO "+
						" + ITN.QTD_CONFERIDO_LOCAL "+
						" + ITN.QTD_FALTA "+
						" + ITN.QTD_FALTA_LOCAL "+
						" + ITN.QTD_FALTA_CONFERENCIA"+
						" + ITN.QTD_FALTA_CONFERENCIA_LOCAL"+
						") < ITN.QTD) THEN 1 ELSE 0 END) AS PENDENTE, "+
						"   SUM(CASE WHEN((ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) > 0.0) THEN 1 ELSE 0 END) AS SEPARADO,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA_CONFERENCIA "+
						" FROM CARGA_ITN ITN "+
						"   LEFT OUTER JOIN SECAO S ON (S.COD_SEC=ITN.COD_SEC) "+
						" WHERE "+ filtroBord +
						" GROUP BY ITN.COD_SEC "+
						" ORDER BY S.DESCRICAO2, S.DESCRICAO "+
						" ) AS Q "+
						" WHERE  1=1 "
		);
	}

	/**
	 * Groups the load's items by ITN.RUA and takes each street's employee columns from SECAO. When
	 * filtrarFuncionario is set, the result is narrowed to the current user's streets that still
	 * have pending items. When apenasSemOrdem is set, only items whose ORDEM is null or zero are
	 * counted.
	 */
	public static ArrayList<SecaoRua> getRuasCarga (String codBord, boolean filtrarFuncionario, boolean apenasSemOrdem){

		Global.incFunc();
		String filtroBord = " ITN.COD_BORD="+ literal(codBord);
		String filtro = " 1=1 ";

		// The employee filter is skipped for a null or empty load code, even if the caller asked
		// for it.
		if(filtrarFuncionario && codBord!=null && !codBord.isEmpty()){

			// Which column is checked depends on the load: it matches the company's active
			// separation load or its active conference load. LIKE with % on both sides is a
			// substring test, so COD_FUNC 12 matches a SEP_FUNC_RUA of 7,12,30. The <> '' test
			// excludes streets with no assignment.
			if(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA()!=null && Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA().equals(codBord)){
				filtroBord += " AND (ITN.SEP_FUNC_RUA LIKE("+ literal("%"+ Global.getGlobal().getUsuario().getCOD_FUNC() +"%") +")" +
								" AND ITN.SEP_FUNC_RUA <> '' ) ";

			}else if(Global.getGlobal().getEmpresa().getCARGA_ATIVA()!=null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(codBord)){
				// When the code matches neither active load, no employee condition is added, but
				// the pending filter below is still applied.
				filtroBord += " AND (ITN.CONF_FUNC_RUA LIKE("+ literal("%"+ Global.getGlobal().getUsuario().getCOD_FUNC() +"%") +")" +
								" AND ITN.CONF_FUNC_RUA <> '' )";
			}
			// Applied to the outer query because PENDENTE only exists after aggregation; streets
			// whose items are all fully accounted for disappear.
			filtro = " 1=1 "+" AND Q.PENDENTE <> 0 ";
		}

		// The two scalar subqueries use LIMIT 1 without ORDER BY, so when several sections share a
		// street, which section's employee columns are returned is up to SQLite. COALESCE makes a
		// null ORDEM count as zero for apenasSemOrdem.
		return getRuasBase(
				" SELECT Q.* FROM ( "+
						"    SELECT ITN.RUA, "+
						"   (SELECT S.SEP_FUNC_RUA FROM SECAO S WHERE S.RUA=ITN.RUA LIMIT 1) AS SEP_FUNC_RUA, "+
						"   (SELECT S.CONF_FUNC_RUA FROM SECAO S WHERE S.RUA=ITN.RUA LIMIT 1) AS CONF_FUNC_RUA, "+
						"   COUNT(ITN.QTD_CONFERIDO) AS QTD, "+
						"    SUM(CASE WHEN((ITN.QTD_CONFERIDO "+
						" + ITN.QTD_CONFERIDO_LOCAL "+
						" + ITN.QTD_FALTA "+
						" + ITN.QTD_FALTA_LOCAL "+
						" + ITN.QTD_FALTA_CONFERENCIA"+
						" + ITN.QTD_FALTA_CONFERENCIA_LOCAL"+
						") < ITN.QTD) THEN 1 ELSE 0 END) AS PENDENTE, "+
						"   SUM(CASE WHEN((ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) > 0.0) THEN 1 ELSE 0 END) AS SEPARADO,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA_CONFERENCIA "+
						" FROM CARGA_ITN ITN "+
						" WHERE "+ ((apenasSemOrdem)? (filtroBord + " AND COALESCE(ITN.ORDEM,0) = 0 "): filtroBord) +
						" GROUP BY ITN.RUA "+
						" ORDER BY "+ Validacoes.montaOrdenacaoRuas("ITN.RUA")+", ITN.RUA "+
						" ) AS Q"+
						" WHERE "+ filtro
		);
	}

	/**
	 * Block-level counterpart of getRuasCarga. It groups CARGA_ITN by ITN.BLOCO and matches the
	 * user against SEP_FUNC_BLOCO or CONF_FUNC_BLOCO depending on the active load. Blocks come
	 * back sorted by plain block text.
	 */
	public static ArrayList<SecaoBloco> getBlocosCarga (String codBord, boolean filtrarFuncionario){

		Global.incFunc();
		String filtroBord = " ITN.COD_BORD="+ literal(codBord);
		String filtro = " 1=1 ";

		if(filtrarFuncionario && codBord!=null && !codBord.isEmpty()){
			if(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA()!=null && Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA().equals(codBord)){
				filtroBord += " AND (ITN.SEP_FUNC_BLOCO LIKE("+ literal("%"+ Global.getGlobal().getUsuario().getCOD_FUNC() +"%") +")" +
								" AND ITN.SEP_FUNC_RUA <> '' ) ";

			}else if(Global.getGlobal().getEmpresa().getCARGA_ATIVA()!=null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(codBord)){
				filtroBord += " AND (ITN.CONF_FUNC_BLOCO LIKE("+ literal("%"+ Global.getGlobal().getUsuario().getCOD_FUNC() +"%") +")" +
								" AND ITN.CONF_FUNC_RUA <> '' )";
			}
			filtro = " 1=1 "+" AND Q.PENDENTE <> 0 ";
		}

		return getBlocosBase(
				" SELECT Q.* FROM ( "+
						" "+
						"    SELECT ITN.BLOCO, "+
						"   COUNT(ITN.QTD_CONFERIDO) AS QTD, "+
						"    SUM(CASE WHEN((ITN.QTD_CONFERIDO "+
						" + ITN.QTD_CONFERIDO_LOCAL "+
						" + ITN.QTD_FALTA "+
						" + ITN.QTD_FALTA_LOCAL "+
						" + ITN.QTD_FALTA_CONFERENCIA"+
						" + ITN.QTD_FALTA_CONFERENCIA_LOCAL"+
						") < ITN.QTD) THEN 1 ELSE 0 END) AS PENDENTE, "+
						"   SUM(CASE WHEN((ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) > 0.0) THEN 1 ELSE 0 END) AS SEPARADO,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA,"+
						"   SUM(CASE WHEN((ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA_CONFERENCIA "+
						" FROM CARGA_ITN ITN "+
						" WHERE "+ filtroBord +
						" GROUP BY ITN.BLOCO "+
						" ORDER BY ITN.BLOCO "+
						" ) AS Q"+
						" WHERE "+ filtro
		);
	}

	/**
	 * ITENS_PENDENTES sums the quantity still to confer per section. For example, items 5/2 and
	 * 3/3 give 3 + 0 = 3. With an empty or null code, the sum covers items of every budget joined
	 * to the section's products.
	 */
	public static ArrayList<Secao> getSecoesOrcamento (String codigoOrcInterno){

		Global.incFunc();
		return getSecoesBase(
		"    SELECT S.*, "+
		"    SUM(ITN.QTD - ITN.QTD_CONFERIDO) AS ITENS_PENDENTES "+
		" FROM SECAO S "+
		"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
		"   LEFT OUTER JOIN ORCAMENTO_ITN ITN ON (ITN.COD_PROD=P.COD_PROD) "+
		" WHERE "+((codigoOrcInterno!=null && !codigoOrcInterno.isEmpty())? " 1=1 "+" AND ITN.CODIGO_ORC_INTERNO="+ literal(codigoOrcInterno) :" 1=1 ")+
		" GROUP BY S.COD_SEC "+
		" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * The pending count is a constant 0, so only the list of sections matters. With a code given,
	 * only sections that have a product in that trip remain.
	 */
	public static ArrayList<Secao> getSecoesViagem(String codViagem){

		Global.incFunc();
		return getSecoesBase(
				"    SELECT S.*, "+
				"   0 AS ITENS_PENDENTES"+
				" FROM SECAO S "+
				"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
				"   LEFT OUTER JOIN VIAGEM_ITN ITN ON (ITN.COD_PROD=P.COD_PROD) "+
				" WHERE "+((codViagem!=null && !codViagem.isEmpty())? " 1=1 "+" AND ITN.COD_VIAGEM="+ literal(codViagem) :" 1=1 ")+
				" GROUP BY S.COD_SEC "+
				" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * Same shape as getSecoesViagem, but matches products against VIAGEM2_DEV instead of
	 * VIAGEM_ITN.
	 */
	public static ArrayList<Secao> getSecoesViagem2(String codViagem){

		Global.incFunc();
		return getSecoesBase(
				"    SELECT S.*, "+
				"   0 AS ITENS_PENDENTES"+
				" FROM SECAO S "+
				"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
				"   LEFT OUTER JOIN VIAGEM2_DEV ITN ON (ITN.COD_PROD=P.COD_PROD) "+
				" WHERE "+((codViagem!=null && !codViagem.isEmpty())? " 1=1 "+" AND ITN.COD_VIAGEM="+literal(codViagem) :" 1=1 ")+
				" GROUP BY S.COD_SEC "+
				" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * Works like getSecoesOrcamento, restricted by invoice id when that id is above zero;
	 * otherwise every invoice item joined to the section is summed.
	 */
	public static ArrayList<Secao> getSecoesNotaFiscal (int idNotaFiscal){

		Global.incFunc();
		return getSecoesBase(
		"    SELECT S.*, "+
		"    SUM(ITN.QTD - ITN.QTD_CONFERIDO) AS ITENS_PENDENTES "+
		" FROM SECAO S "+
		"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
		"   LEFT OUTER JOIN NOTA_FISCAL_ITN ITN ON (ITN.COD_PROD=P.COD_PROD) "+
		" WHERE "+((idNotaFiscal>0)? " 1=1 "+" AND ITN.ID_NOTA_FISCAL="+idNotaFiscal :" 1=1 ")+
		" GROUP BY S.COD_SEC "+
		" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * Finds the one section a product is stored in, restricted to the globally selected stock
	 * location. Returns the first match in DESCRICAO2, DESCRICAO order, or null when none.
	 */
	public static Secao getSecaoProduto(String codProd, int sufixo){

		Global.incFunc();

		String filtro = " 1=1 ";
		String filtro1 = " 1=1 ";

		if(codProd!=null && !codProd.isEmpty()){
			filtro += " AND P.COD_PROD="+ literal(codProd);
		}

		// In per-company picking, the section code comes from Validacoes.lPad applied to the
		// company code, regardless of the product. Otherwise the join uses a product column chosen
		// by sufixo: sufixo 2 gives P.COD_SEC2, while 0 or 1 gives P.COD_SEC.
		if(Global.getGlobal().getEmpresa().pickingPorEmpresa()){
			filtro1 = " 1=1 "+ " AND S.COD_SEC= "+ literal(Validacoes.lPad(Global.getGlobal().getEmpresa().getCOD_EMP(), 5, "0"));
		}else {
			filtro1 = (sufixo > 1)
					? (" 1=1 "+" AND S.COD_SEC=P.COD_SEC" + sufixo)
					: (" 1=1 "+" AND S.COD_SEC=P.COD_SEC ");
		}
		//ASSEGURA QUE A SEÇÃO SELECIONADA ESTEJA SENDO VINCULADA AO LOCAL SELECIONADO
		String filtro2 = " AND S.ID_LOCAL_ESTOQUE='"+ Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE()+"'";
		// The location condition ends up in the WHERE clause rather than in the join, so a product
		// with no section in that location yields no row.
		filtro = filtro + filtro2;

		ArrayList<Secao> secoes = getSecoesBase(
				" "+
				"   SELECT S.* "+
				" FROM PRODUTOS P "+
				"   LEFT OUTER JOIN SECAO S ON ( "+ filtro1 +" ) "+
				" WHERE "+ filtro+
				"  GROUP BY S.COD_SEC "+
				" "+
				" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);

		// Only the first row is used; other sections matching the same product are ignored.
		if (secoes.size() > 0){
			return (secoes.get(0));
		}else {
			return  null;
		}
	}

	/**
	 * The base predicate is false, so a null or empty code returns no rows and the method returns
	 * null. Otherwise the OR turns the clause into an exact COD_SEC match.
	 */
	public static Secao getSecao(String cod){
		Global.incFunc();

		ArrayList<Secao> secoes = getSecoesBase(
				"SELECT * FROM SECAO WHERE "+((cod!=null && !cod.isEmpty())? " 1=2 "+" OR COD_SEC="+literal(cod) :" 1=2 ")
		);

		if(secoes.size() > 0){
			return secoes.get(0);
		}else{
			return  null;
		}
	}

	/**
	 * A null descricao is quoted as the text null by literal, so it never matches rows whose
	 * DESCRICAO is SQL NULL.
	 */
	public static Secao getSecaoDescricao(String descricao){
		Global.incFunc();

		ArrayList<Secao> secoes = getSecoesBase(
				"SELECT * FROM SECAO WHERE DESCRICAO = "+literal(descricao));

		if(secoes.size() > 0){
			return secoes.get(0);
		}else{
			return  null;
		}
	}

	/**
	 * Here ITENS_PENDENTES is the plain sum of QTD per section for the volume's items, not a
	 * remaining quantity.
	 */
	public static ArrayList<Secao> getSecoesConferenciaNota2Volume(int idConfVolume){

		Global.incFunc();
		return getSecoesBase(
				"    SELECT S.*, "+
				"    SUM(ITN.QTD) AS ITENS_PENDENTES "+
				" FROM SECAO S "+
				"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_SEC=S.COD_SEC) "+
				"   LEFT OUTER JOIN CONF_VOLUME_ITN ITN ON (ITN.COD_PROD=P.COD_PROD) "+
				" WHERE "+((idConfVolume>0)? " 1=1 "+" AND ITN.ID_CONF_VOLUME="+idConfVolume :" 1=1 ")+
				" GROUP BY S.COD_SEC "+
				" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * A null list returns every section. For a non-null list, the IN list always starts with a
	 * fixed quoted entry, so an empty list still produces valid SQL. Each code is quoted through
	 * literal before being appended.
	 */
	public static ArrayList<Secao> getSecoesCodigo(ArrayList<String> listaCodigoRua){

		Global.incFunc();
		String filtro = " 1=1 ";

		if(listaCodigoRua!=null){
			String idRua = " 'XXXXX' ";
			for (String s : listaCodigoRua) {
				idRua += ", "+ literal(s);
			}
			filtro = " 1=1 "+" AND S.COD_SEC IN ("+ idRua +")";
		}
		return getSecoesBase(
		"    SELECT S.*, "+
				"    0 AS ITENS_PENDENTES "+
				" FROM SECAO S "+
				" WHERE "+ filtro +
				" GROUP BY S.COD_SEC "+
				" ORDER BY S.DESCRICAO2, S.DESCRICAO "
		);
	}

	/**
	 * COUNT over COD_SEC counts only rows with a non-null code. The result stays 0 if the cursor
	 * has no row.
	 */
	public static int getNumeroSecoes(){
		Global.incFunc();
		Cursor cursor = BancoDeDados.query("   SELECT COUNT(COD_SEC) AS N_SECOES FROM SECAO");
		int retorno = 0;

		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			retorno = cursor.getInt(cursor.getColumnIndex("N_SECOES"));
		}
		cursor.close();

		return retorno;
	}

	/**
	 * Shared mapper for every Secao query; it reads the base SECAO columns by name from each row.
	 * The counter columns are only present in some queries, so each one is guarded with
	 * getColumnIndex != -1. ITENS_PENDENTES is also checked for NULL, since SUM over a section
	 * with no joined items yields NULL. On an empty result, it returns an empty list.
	 */
	private static ArrayList<Secao> getSecoesBase(String sqlSECAO){
		
		Global.incFunc();
		ArrayList<Secao> secoes = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sqlSECAO);
		
		if (cursor != null && cursor.getCount() > 0){
			
			boolean temProximo = cursor.moveToFirst();
			cursor.moveToFirst();
			
			while(temProximo){
				
				Secao secao = new Secao();

				secao.setID_LOCAL_ESTOQUE(cursor.getInt(       cursor.getColumnIndex("ID_LOCAL_ESTOQUE") ));
				secao.setDESCRICAO(       cursor.getString(    cursor.getColumnIndex("DESCRICAO") ));
				secao.setRUA(             cursor.getString(    cursor.getColumnIndex("RUA") ));
				secao.setOCUPADO(         cursor.getString(    cursor.getColumnIndex("OCUPADO") ));
				secao.setCOD_SEC(         cursor.getString(    cursor.getColumnIndex("COD_SEC") ));
				secao.setID_ESTOQUE_AEREO_SECAO(cursor.getInt( cursor.getColumnIndex("ID_ESTOQUE_AEREO_SECAO") ));
				secao.setTABELA(          cursor.getString(    cursor.getColumnIndex("TABELA") ));
				secao.setTIPO(            cursor.getString(    cursor.getColumnIndex("TIPO") ));
				secao.setLADO(            cursor.getString(    cursor.getColumnIndex("LADO") ));
				secao.setBLOCO(           cursor.getString(    cursor.getColumnIndex("BLOCO") ));
				secao.setRUA_BLOCO(       cursor.getString(    cursor.getColumnIndex("RUA_BLOCO") ));
				secao.setNIVEL(           cursor.getString(    cursor.getColumnIndex("NIVEL") ));
				secao.setAPARTAMENTO(     cursor.getString(    cursor.getColumnIndex("APARTAMENTO") ));
				secao.setSETA(            cursor.getString(    cursor.getColumnIndex("SETA") ));
				secao.setCODIGO_BARRA(    cursor.getString(    cursor.getColumnIndex("CODIGO_BARRA") ));
				secao.setDESCRICAO(       cursor.getString(    cursor.getColumnIndex("DESCRICAO") ));
				secao.setSEP_FUNC_RUA(cursor.getString( 	   cursor.getColumnIndex("SEP_FUNC_RUA") ));
				secao.setCONF_FUNC_RUA(cursor.getString( 	   cursor.getColumnIndex("CONF_FUNC_RUA") ));
				secao.setSEP_FUNC_RUA_BLOCO(cursor.getString(  cursor.getColumnIndex("SEP_FUNC_RUA_BLOCO") ));
				secao.setCONF_FUNC_RUA_BLOCO(cursor.getString( cursor.getColumnIndex("CONF_FUNC_RUA_BLOCO") ));

				if(cursor.getColumnIndex("ITENS_PENDENTES") != -1 && !cursor.isNull(cursor.getColumnIndex("ITENS_PENDENTES")))
					secao.setItens_pendentes(    cursor.getInt( cursor.getColumnIndex("ITENS_PENDENTES") ));

				if(cursor.getColumnIndex("QTD") != -1)
					secao.setQtd(                cursor.getDouble(    cursor.getColumnIndex("QTD") ));

				if(cursor.getColumnIndex("PENDENTE") != -1)
					secao.setQtdPendente(        cursor.getDouble(    cursor.getColumnIndex("PENDENTE") ));

				// The single SEPARADO count fills both the separated and the conferred quantity;
				// queries never select a separate conferred column.
				if(cursor.getColumnIndex("SEPARADO") != -1) {

					secao.setQtdSeparado(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
					secao.setQtdConferido(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
				}

				if(cursor.getColumnIndex("FALTA") != -1)
					secao.setQtdFalta(           cursor.getDouble(    cursor.getColumnIndex("FALTA") ));

				if(cursor.getColumnIndex("FALTA_CONFERENCIA") != -1)
					secao.setQtdFaltaConferencia(cursor.getDouble(    cursor.getColumnIndex("FALTA_CONFERENCIA") ));

				secoes.add(secao);

				temProximo = cursor.moveToNext();
			}
		}
		cursor.close();

		return secoes;
	}

	/**
	 * Maps street rows. Only RUA is read unconditionally; employee columns and counters are read
	 * when present and, for the string and pending columns, non-null. An empty result gives an
	 * empty list.
	 */
	private static ArrayList<SecaoRua> getRuasBase(String sqlRuas) {

		Global.incFunc();
		ArrayList<SecaoRua> ruas = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sqlRuas);


		if (cursor != null && cursor.getCount() > 0){

			boolean temProximo = cursor.moveToFirst();
			cursor.moveToFirst();

			while(temProximo){

				SecaoRua rua = new SecaoRua();

				rua.setRUA(                cursor.getString( cursor.getColumnIndex("RUA") ));

				if(cursor.getColumnIndex("SEP_FUNC_RUA") != -1 && !cursor.isNull(cursor.getColumnIndex("SEP_FUNC_RUA")))
					rua.setSepFuncRua(cursor.getString(cursor.getColumnIndex("SEP_FUNC_RUA")));

				if(cursor.getColumnIndex("CONF_FUNC_RUA") != -1 && !cursor.isNull(cursor.getColumnIndex("CONF_FUNC_RUA")))
					rua.setConfFuncRua(cursor.getString(cursor.getColumnIndex("CONF_FUNC_RUA")));

				if(cursor.getColumnIndex("ITENS_PENDENTES") != -1 && !cursor.isNull(cursor.getColumnIndex("ITENS_PENDENTES")))
					rua.setItens_pendentes(cursor.getInt(cursor.getColumnIndex("ITENS_PENDENTES")));

				if(cursor.getColumnIndex("QTD") != -1)
					rua.setQtd(                cursor.getDouble(    cursor.getColumnIndex("QTD") ));

				if(cursor.getColumnIndex("PENDENTE") != -1)
					rua.setQtdPendente(        cursor.getDouble(    cursor.getColumnIndex("PENDENTE") ));

				if(cursor.getColumnIndex("SEPARADO") != -1) {
					rua.setQtdSeparado(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
					rua.setQtdConferido(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
				}

				if(cursor.getColumnIndex("FALTA") != -1)
					rua.setQtdFalta(           cursor.getDouble(    cursor.getColumnIndex("FALTA") ));

				if(cursor.getColumnIndex("FALTA_CONFERENCIA") != -1)
					rua.setQtdFaltaConferencia(cursor.getDouble(    cursor.getColumnIndex("FALTA_CONFERENCIA") ));

				ruas.add(rua);

				temProximo = cursor.moveToNext();
			}
		}
		cursor.close();

		return ruas;
	}

	/**
	 * Maps block rows the same way getRuasBase maps streets. Only BLOCO is read unconditionally;
	 * every other column is optional.
	 */
	private static ArrayList<SecaoBloco> getBlocosBase(String sqlBlocos) {

		Global.incFunc();
		ArrayList<SecaoBloco> blocos = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sqlBlocos);


		if (cursor != null && cursor.getCount() > 0){

			boolean temProximo = cursor.moveToFirst();
			cursor.moveToFirst();

			while(temProximo){

				SecaoBloco bloco = new SecaoBloco();

				bloco.setBLOCO(                cursor.getString( cursor.getColumnIndex("BLOCO") ));

				if(cursor.getColumnIndex("ITENS_PENDENTES") != -1 && !cursor.isNull(cursor.getColumnIndex("ITENS_PENDENTES")))
					bloco.setItens_pendentes(cursor.getInt(cursor.getColumnIndex("ITENS_PENDENTES")));

				if(cursor.getColumnIndex("SEP_FUNC_BLOCO") != -1 && !cursor.isNull(cursor.getColumnIndex("SEP_FUNC_BLOCO")))
					bloco.setSepFuncBloco(cursor.getString(cursor.getColumnIndex("SEP_FUNC_BLOCO")));

				if(cursor.getColumnIndex("CONF_FUNC_BLOCO") != -1 && !cursor.isNull(cursor.getColumnIndex("CONF_FUNC_BLOCO")))
					bloco.setConfFuncBloco(cursor.getString(cursor.getColumnIndex("CONF_FUNC_BLOCO")));

				if(cursor.getColumnIndex("QTD") != -1)
					bloco.setQtd(                cursor.getDouble(    cursor.getColumnIndex("QTD") ));

				if(cursor.getColumnIndex("PENDENTE") != -1)
					bloco.setQtdPendente(        cursor.getDouble(    cursor.getColumnIndex("PENDENTE") ));

				if(cursor.getColumnIndex("SEPARADO") != -1) {
					bloco.setQtdSeparado(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
					bloco.setQtdConferido(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
				}

				if(cursor.getColumnIndex("FALTA") != -1)
					bloco.setQtdFalta(           cursor.getDouble(    cursor.getColumnIndex("FALTA") ));

				if(cursor.getColumnIndex("FALTA_CONFERENCIA") != -1)
					bloco.setQtdFaltaConferencia(cursor.getDouble(    cursor.getColumnIndex("FALTA_CONFERENCIA") ));


				blocos.add(bloco);

				temProximo = cursor.moveToNext();
			}
		}
		cursor.close();

		return blocos;
	}

	/**
	 * Passing 0 removes the location condition, so sections of all locations are returned.
	 */
	public static ArrayList<Secao> getTodasSecoes(){
		return getTodasSecoes(0);
	}
	/**
	 * Any value above zero restricts the result to that stock location; zero or a negative value
	 * returns all sections.
	 */
	public static ArrayList<Secao> getTodasSecoes(int idLocalEstoque){
		
		Global.incFunc();

		return getSecoesBase(
		" SELECT S.* FROM SECAO S "+
		" WHERE "+((idLocalEstoque > 0)? " 1=1 AND S.ID_LOCAL_ESTOQUE = "+idLocalEstoque : " 1=1 ")+
		" ORDER BY S.DESCRICAO2, S.DESCRICAO"
		);
	}

	public static ArrayList<AutoCompleteItem> getTodasRuas(){
		return getTodasRuas(0);
	}
	/**
	 * Returns each distinct street once, sorted like the other street queries. Each item uses the
	 * street text as both of its constructor arguments.
	 */
	public static ArrayList<AutoCompleteItem> getTodasRuas(int idLocalEstoque){
		
		Global.incFunc();
		String sql = 
				" SELECT RUA "+
				"           FROM SECAO S "+
				"           WHERE "+ ((idLocalEstoque > 0)? " 1=1 AND S.ID_LOCAL_ESTOQUE = "+idLocalEstoque : " 1=1 ")+
				"           GROUP BY S.RUA "+
				"           ORDER BY "+ Validacoes.montaOrdenacaoRuas("S.RUA")+", S.RUA ";
		
		ArrayList<AutoCompleteItem> ruas = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sql);
		boolean temProximo = cursor.moveToFirst();
		
		while(temProximo){
			String rua = cursor.getString( cursor.getColumnIndex("RUA") );
			AutoCompleteItem item = new AutoCompleteItem(rua, rua);
			ruas.add(item);			
			temProximo = cursor.moveToNext();
		}
		cursor.close();
		
		return ruas;
	}

	/**
	 * GROUP BY 1 makes the blocks distinct. Null blocks are not filtered out, so they form one
	 * group of their own. The value is read by position 0 because the query selects a single
	 * column.
	 */
	public static ArrayList<AutoCompleteItem> getTodosBlocos(){

		Global.incFunc();
		String sql = "SELECT BLOCO FROM SECAO GROUP BY 1 ORDER BY BLOCO";

		ArrayList<AutoCompleteItem> blocos = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sql);
		boolean temProximo = cursor.moveToFirst();

		while(temProximo){
			String bloco = cursor.getString( 0 );
			AutoCompleteItem item = new AutoCompleteItem(bloco, bloco);
			blocos.add(item);
			temProximo = cursor.moveToNext();
		}
		cursor.close();

		return blocos;
	}

	/**
	 * Unlike getTodosBlocos, this one excludes null RUA_BLOCO values, so no item is built from a
	 * missing value.
	 */
	public static ArrayList<AutoCompleteItem> getTodosRuaBlocos(){

		Global.incFunc();
		String sql = "SELECT RUA_BLOCO FROM SECAO WHERE RUA_BLOCO IS NOT NULL GROUP BY 1 ORDER BY RUA_BLOCO";

		ArrayList<AutoCompleteItem> blocos = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sql);
		boolean temProximo = cursor.moveToFirst();

		while(temProximo){
			String ruaBloco = cursor.getString( 0 );
			AutoCompleteItem item = new AutoCompleteItem(ruaBloco, ruaBloco);
			blocos.add(item);
			temProximo = cursor.moveToNext();
		}
		cursor.close();

		return blocos;
	}

	/**
	 * Removes every SECAO row unconditionally, with the same statement stored in
	 * APAGAR_TABELA_SECAO.
	 */
	public static void apagarSecoes() {
		Global.incFunc();
		BancoDeDados.execSQL("DELETE FROM SECAO");
	}
}
