/*
 * Reads and writes ESTOQUE_AEREO rows as EstoqueAereo beans. gravarEstoqueAereo copies every bean
 * field into ContentValues and hands them to BancoDeDados.update. lista builds a WHERE clause from
 * optional filters and joins SECAO so the OCUPADO and RUA filters can apply, then maps each row
 * back into a bean. get takes the first row that lista returns, and apagar deletes the whole
 * table.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class DBEstoqueAereo {


    public static long gravarEstoqueAereo(final EstoqueAereo estoqueAereo) {
        Global.incFunc();
        ContentValues cv = new ContentValues();
        cv.put("ID_ESTOQUE_AEREO",estoqueAereo.getID_ESTOQUE_AEREO());
        cv.put("CODIGO",estoqueAereo.getCODIGO());
        cv.put("COD_PROD",estoqueAereo.getCOD_PROD());
        cv.put("COD_SEC",estoqueAereo.getCOD_SEC());
        cv.put("SECAO_DESC",estoqueAereo.getSECAO_DESC());
        cv.put("QTD",estoqueAereo.getQTD());
        cv.put("PROD_DESC",estoqueAereo.getPROD_DESC());
        cv.put("PROD_COD_NO_FOR",estoqueAereo.getPROD_COD_NO_FOR());
        cv.put("PROD_BLOQUEAR_ESTOQUE",estoqueAereo.getPROD_BLOQUEAR_ESTOQUE());
        cv.put("PROD_QTD_CONV",estoqueAereo.getPROD_QTD_CONV());
        cv.put("PROD_UNIDADE",estoqueAereo.getPROD_UNIDADE());
        cv.put("PROD_UNID_CONV",estoqueAereo.getPROD_UNID_CONV());
        cv.put("NR_LOTE",estoqueAereo.getNR_LOTE());
        cv.put("TIPO",estoqueAereo.getTIPO());
        cv.put("VENC_INDETERMINADO",estoqueAereo.getVENC_INDETERMINADO());
        cv.put("ID_LOCAL_ESTOQUE",estoqueAereo.getID_LOCAL_ESTOQUE());
        // The due date is written only when it is set, converted by f to the database date format.
        // When it is null the column is left out of the values.
        if(estoqueAereo.getDATA_VENCIMENTO() != null)
            cv.put("DATA_VENCIMENTO",f.converterDateEmStringFormatoBanco(estoqueAereo.getDATA_VENCIMENTO()));

        return BancoDeDados.update("ESTOQUE_AEREO", null, cv, 5);
    }

    /**
     * Passes empty strings for ocupado, rua and codProd so those filters are skipped. It returns
     * the first row in section order, or null when nothing matches. With id 0 and an empty UC it
     * returns the first row of the whole table.
     */
    public static EstoqueAereo get(int id, String UC){
        Global.incFunc();
        ArrayList<EstoqueAereo> lista = lista(id,UC,"","","");
        if(lista.size() > 0)
            return lista.get(0);
        return null;
    }

    public static ArrayList<EstoqueAereo> lista(int id,String UC,String ocupado,String rua,String codProd){
        Global.incFunc();

        ArrayList<EstoqueAereo> result = new ArrayList<EstoqueAereo>();
        // aspas simples duplicadas para não quebrar os literais SQL
        String where = " 1=1 ";
        // An id of zero or less adds no filter, so every row can match.
        if(id > 0)
            where += " AND E.ID_ESTOQUE_AEREO=" + id;

        // UC, ocupado and rua are upper-cased before they are compared, while codProd is compared
        // exactly as given. Single quotes are doubled in all four, so a value of D'A becomes the
        // literal 'D''A'.
        if(UC != null && !UC.isEmpty())
            where += " AND E.CODIGO='" + UC.toUpperCase().replace("'", "''")+"'";

        if(ocupado != null && !ocupado.isEmpty())
            where += " AND S.OCUPADO='" + ocupado.toUpperCase().replace("'", "''")+"'";

        if(rua != null && !rua.isEmpty())
            where += " AND S.RUA='" + rua.toUpperCase().replace("'", "''")+"'";

        if(codProd != null && !codProd.isEmpty())
            where += " AND E.COD_PROD='" + codProd.replace("'", "''") + "'";

        // The LEFT OUTER JOIN keeps stock rows whose SECAO has no matching section. Those rows get
        // null S columns, so any ocupado or rua filter drops them, and they sort by the null
        // DESCRICAO2 and DESCRICAO values.
        String sql = "SELECT E.* "+
                " FROM ESTOQUE_AEREO E "+
                " LEFT OUTER JOIN SECAO S ON (S.DESCRICAO=E.SECAO) "+
                " WHERE "+where+
                " ORDER BY S.DESCRICAO2, S.DESCRICAO";

        Cursor cur = BancoDeDados.query(sql);
         // A null or empty cursor skips mapping and gives an empty list.
         if ((cur != null) && (cur.getCount() > 0))
            for(boolean hasItem = cur.moveToFirst(); hasItem; hasItem=cur.moveToNext()) {
                EstoqueAereo es = new EstoqueAereo();
                es.setID_ESTOQUE_AEREO(cur.getInt(cur.getColumnIndex("ID_ESTOQUE_AEREO")));
                es.setID_LOCAL_ESTOQUE(cur.getInt(cur.getColumnIndex("ID_LOCAL_ESTOQUE")));
                es.setCODIGO(cur.getString(cur.getColumnIndex("CODIGO")));
                es.setCOD_PROD(cur.getString(cur.getColumnIndex("COD_PROD")));
                es.setCOD_SEC(cur.getString(cur.getColumnIndex("COD_SEC")));
                es.setSECAO_DESC(cur.getString(cur.getColumnIndex("SECAO_DESC")));
                es.setPROD_DESC(cur.getString(cur.getColumnIndex("PROD_DESC")));
                es.setPROD_COD_NO_FOR(cur.getString(cur.getColumnIndex("PROD_COD_NO_FOR")));
                es.setPROD_QTD_CONV(cur.getDouble(cur.getColumnIndex("PROD_QTD_CONV")));
                es.setPROD_UNIDADE(cur.getString(cur.getColumnIndex("PROD_UNIDADE")));
                es.setPROD_UNID_CONV(cur.getString(cur.getColumnIndex("PROD_UNID_CONV")));
                es.setNR_LOTE(cur.getString(cur.getColumnIndex("NR_LOTE")));
                es.setPROD_BLOQUEAR_ESTOQUE(cur.getString(cur.getColumnIndex("PROD_BLOQUEAR_ESTOQUE")));
                es.setVENC_INDETERMINADO(cur.getString(cur.getColumnIndex("VENC_INDETERMINADO")));
                es.setTIPO(cur.getString(cur.getColumnIndex("TIPO")));
                es.setQTD(cur.getDouble(cur.getColumnIndex("QTD")));
                // The due date is set only when the column is not null and f.isValidDate accepts
                // the string. Any other value leaves the bean's date as the bean left it.
                if(!cur.isNull(cur.getColumnIndex("DATA_VENCIMENTO")) && f.isValidDate(cur.getString(cur.getColumnIndex("DATA_VENCIMENTO"))) )
                    es.setDATA_VENCIMENTO(f.converterStringEmDateSemHoraFormatoBanco(cur.getString(cur.getColumnIndex("DATA_VENCIMENTO"))));
                result.add(es);
            }
        cur.close();
        return result;
    }

    /**
     * Apaga todos os itens da tabela
     * @return true se apagou
     */
    public static boolean apagar(){
        Global.incFunc();
        // Returns true only when at least one row was removed, so an already empty table gives
        // false.
        return BancoDeDados.delete("ESTOQUE_AEREO", "1=1", null) > 0;
    }




}
