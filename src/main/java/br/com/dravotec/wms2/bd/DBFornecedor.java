/*
 * Reads and writes supplier rows of the local FORNECEDORES table through BancoDeDados. Each list
 * method builds a WHERE text from its arguments and joins suppliers to products and to one item
 * table (balance, load, quote, trip, returns or conference). It groups the result back to one row
 * per supplier, ordered by trade name, and hands the SQL to getFornecedoresBase, which maps cursor
 * rows to Fornecedor beans. Text arguments pass through literal before concatenation, while
 * integer ids are appended directly. The user filters read the active load, the active conference
 * settings and the current user from Global.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBFornecedor {

    // Apagar tabela Fornecedores
    public static String APAGAR_TABELA_FORNECEDORES = "DELETE FROM FORNECEDORES";

    // Converte o valor em literal de texto SQL
    private static String literal(Object valor){
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so O'B
        // becomes 'O''B'; a null argument goes through String.valueOf and becomes the quoted text
        // null.
        return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
    }

    /**
     * Fills one ContentValues with the nine stored columns and passes it to BancoDeDados.update
     * for table FORNECEDORES, returning that call's long result; the bean's counters such as Qtd
     * are not stored.
     */
    public static long gravarFornecedor(Fornecedor escala){
        // Every public method here calls Global.incFunc before touching the database.
        Global.incFunc();
        ContentValues valores = new ContentValues();
        valores.put("COD_FORN",escala.getCOD_FORN());
        valores.put("NOME_FAN",escala.getNOME_FAN());
        valores.put("RAZAO_SOC",escala.getRAZAO_SOC());
        valores.put("BLOQ_VENDEDOR",escala.getBLOQ_VENDEDOR());
        valores.put("BLOQ_CIDADE",escala.getBLOQ_CIDADE());
        valores.put("CORREDOR",escala.getCORREDOR());
        valores.put("SEP_FUNC_FORN",escala.getSEP_FUNC_FORN());
        valores.put("CONF_FUNC_FORN",escala.getCONF_FUNC_FORN());
        valores.put("END_FUNC_FORN",escala.getEND_FUNC_FORN());
        return BancoDeDados.update("FORNECEDORES", null, valores, 5);
    }

    // Lista os fornecedores de um balanço
    public static List<Fornecedor> getFornecedoresBalanco(int idBalanco, int idLocalEstoque){
        // Ids of zero or below add no condition, so getFornecedoresBalanco(0, 0) lists every
        // supplier, including those without products; ids are appended as plain integers.
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(idBalanco > 0){
            clausula += " AND C.ID_BALANCO_CAB="+idBalanco;
        }
        if(idLocalEstoque > 0){
            clausula += " AND S.ID_LOCAL_ESTOQUE="+idLocalEstoque;
        }
        // The LEFT JOINs give one row per supplier, product and section combination. A condition
        // on C or S in the WHERE drops suppliers with no matching row, and GROUP BY F.COD_FORN
        // folds the rest back to one row each.
        String sql = "SELECT F.*  "
                + " FROM FORNECEDORES F "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "   LEFT OUTER JOIN BALANCO_SEC C ON (C.COD_PROD=P.COD_PROD)"
                + "   LEFT OUTER JOIN SECAO S ON (S.COD_SEC=C.COD_SEC)"
                + " WHERE "+clausula
                +" GROUP BY F.COD_FORN ORDER BY F.NOME_FAN";
        return getFornecedoresBase(sql);
    }

    /**
     * Lists suppliers with per-supplier counters over the CARGA_ITN rows of load codCarga. A null
     * or empty code keeps every supplier, and with filtrarUsuario the list is also narrowed to the
     * current user and to suppliers with pending items.
     */
    public static List<Fornecedor> getFornecedoresCarga(String codCarga, boolean filtrarUsuario){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(codCarga != null && !codCarga.isEmpty()){
            clausula += " AND C.COD_BORD="+literal(codCarga)+" ";
        }
        String clausula2 = " 1=1 ";
        // The user filter applies only when a code is given. If the code is the company's active
        // separation load, SEP_FUNC_FORN must contain the user's COD_FUNC; otherwise, if it is the
        // active load, CONF_FUNC_FORN must. If it is neither, no user condition is added, but the
        // pending filter below still is.
        if(filtrarUsuario && codCarga != null && !codCarga.isEmpty()) {
            // Separação
            if(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA().equals(codCarga)){
                clausula += " AND (F.SEP_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") ) ";
            } else if(Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(codCarga)){
                clausula += " AND (F.CONF_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") )";
            }
            // Tested in the outer query because PENDENTE is a per-supplier aggregate there;
            // suppliers whose items are all settled drop out.
            clausula2 = " 1=1  AND PENDENTE <> 0 ";
        }

        // QTD counts joined item rows with a non-null QTD_CONFERIDO. PENDENTE counts items whose
        // checked, missing and conference-missing quantities add up below C.QTD; for example, QTD
        // 10 with 4 checked and 3 missing sums to 7 and counts 1. SEPARADO, FALTA and
        // FALTA_CONFERENCIA count items with a positive sum in their pair of columns. Under SQL
        // rules, a NULL in any summed column makes that CASE fall to 0.
        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*, "
                +"       COUNT(C.QTD_CONFERIDO) AS QTD, "
                + "        SUM(CASE WHEN((C.QTD_CONFERIDO + C.QTD_CONFERIDO_LOCAL + C.QTD_FALTA + C.QTD_FALTA_LOCAL + C.QTD_FALTA_CONFERENCIA + C.QTD_FALTA_CONFERENCIA_LOCAL) < C.QTD) THEN 1 ELSE 0 END) AS PENDENTE, "
                + "        SUM( CASE WHEN((C.QTD_CONFERIDO + C.QTD_CONFERIDO_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS SEPARADO, "
                + "        SUM(CASE WHEN((C.QTD_FALTA + C.QTD_FALTA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA, "
                + "        SUM(CASE WHEN((C.QTD_FALTA_CONFERENCIA + C.QTD_FALTA_CONFERENCIA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA_CONFERENCIA"
                + "    FROM FORNECEDORES F "
                + "        LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "        LEFT OUTER JOIN CARGA_ITN C ON (C.COD_PROD=P.COD_PROD)"
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q WHERE "+clausula2;
        return getFornecedoresBase(sql);
    }

    // Lista os fornecedores de um orçamento
    public static List<Fornecedor> getFornecedoresOrcamento(String idOrcamento, boolean filtrarUsuario){
        // Same query, counters and filters as getFornecedoresCarga, but it joins ORCAMENTO_ITN by
        // CODIGO_ORC_INTERNO and compares the quote id with the active separation load and active
        // load codes.
        Global.incFunc();
        // ADiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(idOrcamento != null && !idOrcamento.isEmpty()){
            clausula += " AND C.CODIGO_ORC_INTERNO="+literal(idOrcamento)+" ";
        }
        String clausula2 = " 1=1 ";
        if(filtrarUsuario && idOrcamento != null && !idOrcamento.isEmpty()) {
            // Separação
            if(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA().equals(idOrcamento)){
                clausula += " AND (F.SEP_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") ) ";
            } else if(Global.getGlobal().getEmpresa().getCARGA_ATIVA() != null && Global.getGlobal().getEmpresa().getCARGA_ATIVA().equals(idOrcamento)){
                clausula += " AND (F.CONF_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") )";
            }
            clausula2 = " 1=1  AND PENDENTE <> 0 ";
        }
        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*, "
                +"       COUNT(C.QTD_CONFERIDO) AS QTD, "
                + "        SUM(CASE WHEN((C.QTD_CONFERIDO + C.QTD_CONFERIDO_LOCAL + C.QTD_FALTA + C.QTD_FALTA_LOCAL + C.QTD_FALTA_CONFERENCIA + C.QTD_FALTA_CONFERENCIA_LOCAL) < C.QTD) THEN 1 ELSE 0 END) AS PENDENTE, "
                + "        SUM( CASE WHEN((C.QTD_CONFERIDO + C.QTD_CONFERIDO_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS SEPARADO, "
                + "        SUM(CASE WHEN((C.QTD_FALTA + C.QTD_FALTA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA, "
                + "        SUM(CASE WHEN((C.QTD_FALTA_CONFERENCIA + C.QTD_FALTA_CONFERENCIA_LOCAL) > 0.0) THEN 1 ELSE 0 END) AS FALTA_CONFERENCIA"
                + "    FROM FORNECEDORES F "
                + "        LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "        LEFT OUTER JOIN ORCAMENTO_ITN C ON (C.COD_PROD=P.COD_PROD)"
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q WHERE "+clausula2;
        return getFornecedoresBase(sql);
    }

    // Lista os fornecedores de uma viagem
    public static List<Fornecedor> getFornecedoresViagem(String codViagem){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(codViagem != null && !codViagem.isEmpty()){
            clausula += " AND C.COD_VIAGEM="+literal(codViagem)+" ";
        }
        // No counters are selected, so the mapped beans keep their default Qtd values; a null or
        // empty code lists all suppliers.
        String sql = "SELECT F.* FROM FORNECEDORES F "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "   LEFT OUTER JOIN VIAGEM_ITN C ON (C.COD_PROD=P.COD_PROD)"
                + " WHERE "+clausula
                +" GROUP BY F.COD_FORN ORDER BY F.NOME_FAN";
        return getFornecedoresBase(sql);
    }

    // Lista os fornecedores das devoluções de uma viagem
    public static List<Fornecedor> getFornecedoresViagem2(String codViagem){
        // Same shape as getFornecedoresViagem, with items taken from VIAGEM2_DEV.
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(codViagem != null && !codViagem.isEmpty()){
            clausula += " AND C.COD_VIAGEM="+literal(codViagem)+" ";
        }
        String sql = "SELECT F.* FROM FORNECEDORES F "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "   LEFT OUTER JOIN VIAGEM2_DEV C ON (C.COD_PROD=P.COD_PROD)"
                + " WHERE "+clausula
                +" GROUP BY F.COD_FORN ORDER BY F.NOME_FAN";
        return getFornecedoresBase(sql);
    }

    // Lista todos os fornecedores para o spinner
    public static String[] getTodosFornecedoresSpinner(){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        // The 1=1 clause carries no condition, so every row of FORNECEDORES is listed.
        String sql = "SELECT F.* FROM FORNECEDORES F "
            + " WHERE "+clausula
            +" GROUP BY F.COD_FORN ORDER BY F.NOME_FAN";
        List<Fornecedor> fornecedores =  getFornecedoresBase(sql);
        String[] retorno = new String[fornecedores.size() + 1];
        retorno[0] = "TODOS";
        for (int i = 0; i < fornecedores.size(); i++) {
            retorno[i+1] = fornecedores.get(i).getCOD_FORN()+"-"+fornecedores.get(i).getNOME_FAN();
        }
        return retorno;
    }

    // Lista todos os fornecedores para o autocomplete
    public static ArrayList<AutoCompleteItem> getTodosFornecedoresAutoComplete(){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        String sql = "SELECT F.* FROM FORNECEDORES F "
                + " WHERE "+clausula
                +" GROUP BY F.COD_FORN ORDER BY F.NOME_FAN";
        List<Fornecedor> fornecedores =  getFornecedoresBase(sql);
        ArrayList<AutoCompleteItem> retorno = new ArrayList<AutoCompleteItem>();
        retorno.add(new AutoCompleteItem("TODOS", "TODOS"));
        for (int i = 0; i < fornecedores.size(); i++) {
            retorno.add(new AutoCompleteItem(fornecedores.get(i).getCOD_FORN(), fornecedores.get(i).getNOME_FAN()));
        }
        return retorno;
    }

    /**
     * Lists suppliers having items in volume conference idConfVolume, with no counters. With
     * filtrarUsuario and a positive id, each company setting equal to the id adds its own LIKE on
     * the user's COD_FUNC. The checks are separate ifs, so when several settings hold the same id,
     * all their conditions must hold at once.
     */
    public static List<Fornecedor> getFornecedoresConferenciaNota2Volume(int idConfVolume, boolean filtrarUsuario){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(idConfVolume > 0){
            clausula += " AND C.ID_CONF_VOLUME="+idConfVolume;
        }
        if(filtrarUsuario && idConfVolume > 0) {
            // Contagem
            if(Global.getGlobal().getEmpresa().getCONFERENCIA_CONTAGEM_ATIVA() == idConfVolume){
                clausula += " AND (F.CONT_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") ) ";
            }
            if(Global.getGlobal().getEmpresa().getCONFERENCIA_ENDERECAMENTO_ATIVA() == idConfVolume){
                clausula += " AND (F.END_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") ) ";
            }
            if(Global.getGlobal().getEmpresa().getCONFERENCIA_VOLUME_ATIVO() == idConfVolume){
                clausula += " AND (F.END_FUNC_FORN LIKE("+literal("%"+Global.getGlobal().getUsuario().getCOD_FUNC()+"%")+") ) ";
            }
        }
        // The outer WHERE stays 1=1, so no pending filter is applied here.
        String clausula2 = " 1=1 ";

        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*  FROM FORNECEDORES F "
                + "        LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "        LEFT OUTER JOIN CONF_VOLUME_ITN C ON (C.COD_PROD=P.COD_PROD)"
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q WHERE "+clausula2;
        return getFornecedoresBase(sql);
    }

    public static List<Fornecedor> getFornecedoresConferenciaNota2(int idConfCab){
        // Lists suppliers with items in conference header idConfCab through CONF_ITN; ids of zero
        // or below list all suppliers.
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(idConfCab > 0){
            clausula += " AND C.ID_CONF_CAB="+idConfCab;
        }
        String clausula2 = " 1=1 ";

        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*  FROM FORNECEDORES F "
                + "        LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "        LEFT OUTER JOIN CONF_ITN C ON (C.COD_PROD=P.COD_PROD)"
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q WHERE "+clausula2;
        return getFornecedoresBase(sql);
    }

    /**
     * Lists suppliers of the given products. A null or empty list adds no condition and returns
     * every supplier, and the result is copied into an ArrayList to match the declared return
     * type.
     */
    public static ArrayList<Fornecedor> getFornecedoresProdutos(ArrayList<String> codProds){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(codProds != null && codProds.size() > 0){
            // The fixed first value lets every code be appended with a leading comma, so the IN
            // list is built without handling the first element apart.
            String clausula_codigos = "'XXXXX' ";
            for(String prod : codProds){
                clausula_codigos += ", "+literal(prod);
            }
            clausula += " AND P.COD_PROD IN ("+clausula_codigos+")";
        }
        String clausula2 = " 1=1 ";

        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*  FROM FORNECEDORES F "
                + "        LEFT OUTER JOIN PRODUTOS P ON (P.COD_FORN=F.COD_FORN)"
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q WHERE "+clausula2;
        return new ArrayList<Fornecedor>(getFornecedoresBase(sql));
    }


    /**
     * Matches codes against F.COD_FORN. Unlike getFornecedoresProdutos, only null skips the
     * condition: an empty list still adds an IN holding the fixed first value alone.
     */
    public static ArrayList<Fornecedor> getFornecedoresCodigo(ArrayList<String> codigos){
        Global.incFunc();
        // Adiciona aos parâmetros de clausula
        String clausula = " 1=1 ";
        if(codigos != null){
            String clausula_codigos = "'XXXXX' ";
            for(String prod : codigos){
                clausula_codigos += ", "+literal(prod);
            }
            clausula += " AND F.COD_FORN IN ("+clausula_codigos+")";
        }
        String clausula2 = " 1=1 ";

        String sql = "SELECT Q.* FROM ("
                + "   SELECT F.*  FROM FORNECEDORES F "
                + "    WHERE "+clausula
                +"   GROUP BY F.COD_FORN "
                +"   ORDER BY F.NOME_FAN ) AS Q ";
        return new ArrayList<Fornecedor>(getFornecedoresBase(sql));
    }

    /**
     * Runs the SQL and maps every row to a Fornecedor, and a null cursor yields an empty list. The
     * nine table columns are always read. QTD, PENDENTE, SEPARADO, FALTA and FALTA_CONFERENCIA are
     * read only when getColumnIndex finds them (it returns -1 otherwise), so only the carga and
     * orcamento queries fill the counters.
     */
    private static List<Fornecedor> getFornecedoresBase(String sql){
        // Retorno
        List<Fornecedor> escalas = new ArrayList<Fornecedor>();
        // Efetua a consulta
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            // Percorre os fornecedores
            for (boolean cont=cursor.moveToFirst(); cont; cont=cursor.moveToNext()) {
                // Cria o item e alimenta com os dados
                Fornecedor escala = new Fornecedor();
                escala.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                escala.setNOME_FAN(cursor.getString(cursor.getColumnIndex("NOME_FAN")));
                escala.setRAZAO_SOC(cursor.getString(cursor.getColumnIndex("RAZAO_SOC")));
                escala.setCORREDOR(cursor.getString(cursor.getColumnIndex("CORREDOR")));
                escala.setBLOQ_VENDEDOR(cursor.getString(cursor.getColumnIndex("BLOQ_VENDEDOR")));
                escala.setBLOQ_CIDADE(cursor.getString(cursor.getColumnIndex("BLOQ_CIDADE")));
                escala.setSEP_FUNC_FORN(cursor.getString(cursor.getColumnIndex("SEP_FUNC_FORN")));
                escala.setCONF_FUNC_FORN(cursor.getString(cursor.getColumnIndex("CONF_FUNC_FORN")));
                escala.setEND_FUNC_FORN(cursor.getString(cursor.getColumnIndex("END_FUNC_FORN")));
                // Quantidade de itens
                if(cursor.getColumnIndex("QTD") != -1){
                    escala.setQtd(cursor.getDouble(cursor.getColumnIndex("QTD")));
                }
                // Quantidade de itens pendentes
                if(cursor.getColumnIndex("PENDENTE") != -1){
                    escala.setQtdPendente(cursor.getDouble(cursor.getColumnIndex("PENDENTE")));
                }
                // Quantidade de itens Separados / Conferidos
                if(cursor.getColumnIndex("SEPARADO") != -1){
                    // SEPARADO feeds both the separated and the checked counter.
                    escala.setQtdSeparado(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
                    escala.setQtdConferido(cursor.getDouble(cursor.getColumnIndex("SEPARADO")));
                }
                // Quantidade de itens Falta
                if(cursor.getColumnIndex("FALTA") != -1){
                    escala.setQtdFalta(cursor.getDouble(cursor.getColumnIndex("FALTA")));
                }
                // Quantidade de itens Falta Conferencia
                if(cursor.getColumnIndex("FALTA_CONFERENCIA") != -1){
                    escala.setQtdFaltaConferencia(cursor.getDouble(cursor.getColumnIndex("FALTA_CONFERENCIA")));
                }
                escalas.add(escala);
            }
            cursor.close();
        }
        return escalas;
    }

    /**
     * Looks up one supplier by code and reads only the first row. When the cursor is null or
     * empty, it still returns a new, unfilled Fornecedor rather than null.
     */
    public static Fornecedor getFornecedor(String codFornecedor){
        Global.incFunc();
        Fornecedor retorno = new Fornecedor();
        // Faz a consulta a base de dados
        String sql = "SELECT * FROM FORNECEDORES WHERE COD_FORN = "+literal(codFornecedor);
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                retorno.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                retorno.setNOME_FAN(cursor.getString(cursor.getColumnIndex("NOME_FAN")));
                retorno.setRAZAO_SOC(cursor.getString(cursor.getColumnIndex("RAZAO_SOC")));
                retorno.setCORREDOR(cursor.getString(cursor.getColumnIndex("CORREDOR")));
                retorno.setBLOQ_VENDEDOR(cursor.getString(cursor.getColumnIndex("BLOQ_VENDEDOR")));
                retorno.setBLOQ_CIDADE(cursor.getString(cursor.getColumnIndex("BLOQ_CIDADE")));
                retorno.setSEP_FUNC_FORN(cursor.getString(cursor.getColumnIndex("SEP_FUNC_FORN")));
                retorno.setCONF_FUNC_FORN(cursor.getString(cursor.getColumnIndex("CONF_FUNC_FORN")));
                retorno.setEND_FUNC_FORN(cursor.getString(cursor.getColumnIndex("END_FUNC_FORN")));
            }
            cursor.close();
        }
        return retorno;
    }

    public static void apagarFornecedores(){
        // Runs the shared APAGAR_TABELA_FORNECEDORES text, removing every supplier row.
        Global.incFunc();
        // Apaga todos os fornecedores
        BancoDeDados.execSQL(DBFornecedor.APAGAR_TABELA_FORNECEDORES);
    }

}
