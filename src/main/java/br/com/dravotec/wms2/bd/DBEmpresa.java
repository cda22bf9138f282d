/*
 * Stores and loads company configuration rows in the local EMPRESA table, matching each column to
 * an Empresa bean field by name. gravarEmpresas copies every getter into a ContentValues keyed by
 * column name and hands it to BancoDeDados.update. getEmpresas and getEmpresa run a SELECT * and
 * copy the columns back through the setters, closing the cursor in a finally block. The other
 * methods change every row at once: they delete them all, set each SITUACAO to '0', or switch
 * PREC_LT between 'S' and 'N'. The PREC_LT switches also update the Empresa held by Global, so the
 * in-memory copy matches the table. Each of the write map and the two read methods spells out
 * every column by hand, so a new bean field has to be named in all three places.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper with no fields of its own, so all the state it touches lives in the EMPRESA
 * table and in the Empresa held by Global. Every method is called through the class name.
 */
public class DBEmpresa {
    /**
     * Private and empty so that no instance can be created from outside; every member is static
     * and needs no object.
     */
    private DBEmpresa() {
    }

    /**
     * Builds one ContentValues row from the bean, with each key an EMPRESA column name and each
     * value the matching getter result. It passes that map to BancoDeDados.update together with
     * the table name, a null second argument and the number 5, and returns the long that call
     * gives back unchanged. Nothing is validated first, so whatever the bean holds, nulls
     * included, is forwarded as it is.
     */
    public static long gravarEmpresas(Empresa empresa) {
        Global.incFunc();
        long ret;

        // Keys must spell the EMPRESA column names exactly, because ContentValues carries them as
        // column names into the write. The type each put receives follows the getter's return
        // type, and the read methods below pull each column back with getInt, getDouble or
        // getString, so types on both sides must stay in step.
        ContentValues initialValues = new ContentValues();
        // COD_EMP is the value getEmpresa filters on when its codEmp is above 0, so the code
        // stored here is the one later lookups must pass.
        initialValues.put("COD_EMP", empresa.getCOD_EMP());
        initialValues.put("RAZAO_SOC", empresa.getRAZAO_SOC());
        initialValues.put("FANTASIA", empresa.getFANTASIA());
        // getEmpresa(int, String) compares CNPJ with a plain equality test against the escaped
        // caller text. A value stored with different punctuation or spacing than the caller later
        // sends will therefore not match.
        initialValues.put("CNPJ", empresa.getCNPJ());
        initialValues.put("ENDERECO", empresa.getENDERECO());
        initialValues.put("NUMERO", empresa.getNUMERO());
        initialValues.put("BAIRRO", empresa.getBAIRRO());
        initialValues.put("CIDADE", empresa.getCIDADE());
        initialValues.put("UF", empresa.getUF());
        initialValues.put("EMAIL", empresa.getEMAIL());
        initialValues.put("SITE", empresa.getSITE());
        initialValues.put("TELEFONE", empresa.getTELEFONE());
        initialValues.put("CADASTRA_CLIENTE", empresa.getCADASTRA_CLIENTE());
        initialValues.put("ALTERA_CLIENTE", empresa.getALTERA_CLIENTE());
        initialValues.put("DESC_ITN", empresa.getDESC_ITN());
        initialValues.put("FILTRAR_PRODUTO", empresa.getFILTRAR_PRODUTO());
        initialValues.put("TIPO_DESCONTO", empresa.getTIPO_DESCONTO());
        // DESC_MAX is read back with getDouble and LIMITE_ATRASO with getInt, both without a NULL
        // check. A null stored in either comes back as 0, not as null.
        initialValues.put("DESC_MAX", empresa.getDESC_MAX());
        initialValues.put("LIMITE_ATRASO", empresa.getLIMITE_ATRASO());
        initialValues.put("ALTERA_FP", empresa.getALTERA_FP());
        initialValues.put("CLIENTE", empresa.getCLIENTE());
        initialValues.put("BLOQ_FORN_CID", empresa.getBLOQ_FORN_CID());
        initialValues.put("BLOQ_FORN_VEND", empresa.getBLOQ_FORN_VEND());
        initialValues.put("PROMOCAO", empresa.getPROMOCAO());
        initialValues.put("BLOQ_LIMITE", empresa.getBLOQ_LIMITE());
        // NUMERO_TABELAS_PRECO is read back only when the column is not NULL. Storing null here
        // makes a reload leave the bean's own default in place, instead of the 0 getInt would
        // give.
        initialValues.put("NUMERO_TABELAS_PRECO", empresa.getNUMERO_TABELAS_PRECO());
        // MINUTOS_NOTIFICACAO has no NULL guard on the read side, so a null written here reloads
        // as 0.
        initialValues.put("MINUTOS_NOTIFICACAO", empresa.getMINUTOS_NOTIFICACAO());
        initialValues.put("VALIDA_CAMPOS_CLIENTE", empresa.getVALIDA_CAMPOS_CLIENTE());
        // META_SITE and the CARGA_, VIAGEM_, SECAO_ and NOTA_FISCAL_ columns a little further down
        // are all read back under isNull guards. For them a stored null differs on reload from a
        // stored empty string or zero.
        initialValues.put("META_SITE", empresa.getMETA_SITE());
        initialValues.put("VENDA_VOLANTE", empresa.getVENDA_VOLANTE());
        initialValues.put("RECEBIMENTOS", empresa.getRECEBIMENTOS());
        initialValues.put("BLOQ_FORM_PAG", empresa.getBLOQ_FORM_PAG());
        initialValues.put("BLOQ_TIPO_PAG", empresa.getBLOQ_TIPO_PAG());
        initialValues.put("BLOQ_VENDA_SEM_AGENDA", empresa.getBLOQ_VENDA_SEM_AGENDA());
        initialValues.put("LIMITE_AGENDA", empresa.getLIMITE_AGENDA());
        initialValues.put("BONIFICACAO", empresa.getBONIFICACAO());
        initialValues.put("TROCA", empresa.getTROCA());
        initialValues.put("FILTRA_BONIFICACAO", empresa.getFILTRA_BONIFICACAO());
        initialValues.put("VALIDA_BONIFICACAO", empresa.getVALIDA_BONIFICACAO());
        // Both CONFERENCIA_CEGA and CONFERENCIA_CARGA_CEGA are guarded on reload, so a null here
        // keeps the bean default after getEmpresas or getEmpresa.
        initialValues.put("CONFERENCIA_CEGA", empresa.getCONFERENCIA_CEGA());
        initialValues.put("CONFERENCIA_CARGA_CEGA", empresa.getCONFERENCIA_CARGA_CEGA());
        initialValues.put("PASTA_IMAGENS", empresa.getPASTA_IMAGENS());
        initialValues.put("RECONTAGEM", empresa.getRECONTAGEM());
        initialValues.put("BALANCO_ATIVO", empresa.getBALANCO_ATIVO());
        initialValues.put("CARGA_ATIVA", empresa.getCARGA_ATIVA());
        initialValues.put("CARGA_SEPARACAO_ATIVA", empresa.getCARGA_SEPARACAO_ATIVA());
        initialValues.put("VIAGEM_RETORNO_ATIVA", empresa.getVIAGEM_RETORNO_ATIVA());
        initialValues.put("SECAO_ATIVA", empresa.getSECAO_ATIVA());
        initialValues.put("NOTA_FISCAL_ATIVA", empresa.getNOTA_FISCAL_ATIVA());
        initialValues.put("LOCAL_ESTOQUE", empresa.getLOCAL_ESTOQUE());
        // The ATIVA/ATIVO columns from here to REPOSICAO_CAB_ATIVO are read back partly with
        // getInt and partly with getString, with no NULL guard. A null stored for an int one
        // reloads as 0.
        initialValues.put("CONFERENCIA_CONTAGEM_ATIVA", empresa.getCONFERENCIA_CONTAGEM_ATIVA());
        initialValues.put("CONFERENCIA_ENDERECAMENTO_ATIVA", empresa.getCONFERENCIA_ENDERECAMENTO_ATIVA());
        initialValues.put("CONFERENCIA_VOLUME_ATIVO", empresa.getCONFERENCIA_VOLUME_ATIVO());
        initialValues.put("ORCAMENTO_SEPARACAO_ATIVO", empresa.getORCAMENTO_SEPARACAO_ATIVO());
        initialValues.put("ORCAMENTO_CONFERENCIA_ATIVO", empresa.getORCAMENTO_CONFERENCIA_ATIVO());
        initialValues.put("CONTAGEM_PROD_ATIVO", empresa.getCONTAGEM_PROD_ATIVO());
        initialValues.put("LANCAMENTO_AVARIA_ATIVO", empresa.getLANCAMENTO_AVARIA_ATIVO());
        // ContentValues holds one value per key, so putting the same column again replaces the
        // earlier value instead of adding a second entry.
        initialValues.put("LANCAMENTO_AVARIA_ATIVO", empresa.getLANCAMENTO_AVARIA_ATIVO());
        initialValues.put("BAIXA_ESTOQUE_ATIVA", empresa.getBAIXA_ESTOQUE_ATIVA());
        initialValues.put("LOTE_SAIDA_ATIVO", empresa.getLOTE_SAIDA_ATIVO());
        initialValues.put("LOTE_ENTRADA_ATIVO", empresa.getLOTE_ENTRADA_ATIVO());
        initialValues.put("BALANCO_RAPIDO_ATIVO", empresa.getBALANCO_RAPIDO_ATIVO());
        initialValues.put("ORCAMENTO_RETORNO_ATIVO", empresa.getORCAMENTO_RETORNO_ATIVO());
        initialValues.put("REPOSICAO_CAB_ATIVO", empresa.getREPOSICAO_CAB_ATIVO());
        initialValues.put("TIPO_SEPARACAO", empresa.getTIPO_SEPARACAO());
        initialValues.put("PALLETIZACAO", empresa.getPALLETIZACAO());
        initialValues.put("PALLETIZACAO_GERA_VOLUME_AUTO", empresa.getPALLETIZACAO_GERA_VOLUME_AUTO());
        initialValues.put("CONFERENCIA_ENTRADA_MOVIMENTA", empresa.getCONFERENCIA_ENTRADA_MOVIMENTA());
        initialValues.put("TIPO_RETORNO_VIAGEM", empresa.getTIPO_RETORNO_VIAGEM());
        // SITUACAO is what getEmpresas(true) tests: a row counts as active when it is NULL or '1'.
        // inativaTodasEmpresas later overwrites it with '0' on every row, so saving an Empresa
        // whose SITUACAO is null or '1' makes it show up in the active-only listing again.
        initialValues.put("SITUACAO", empresa.getSITUACAO());
        // bloqueiaEmpresas and liberaEmpresas rewrite PREC_LT to 'S' or 'N' on all rows. A later
        // call to either one replaces whatever value is saved here.
        initialValues.put("PREC_LT", empresa.getPREC_LT());
        initialValues.put("VERSAO_WEBSERVICE", empresa.getVERSAO_WEBSERVICE());
        initialValues.put("TIPO_BALANCO", empresa.getTIPO_BALANCO());
        // The PM_ columns are all read back with getString and no NULL check, so a null written
        // here reloads as null, not as a default.
        initialValues.put("PM_MUDAR_PICKING", empresa.getPM_MUDAR_PICKING());
        initialValues.put("PM_MUDAR_PICKING_CONSULTA_PRODUTO", empresa.getPM_MUDAR_PICKING_CONSULTA_PRODUTO());
        initialValues.put("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO", empresa.getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO());
        initialValues.put("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA",
                empresa.getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA());
        initialValues.put("PM_ESTOQUE_ARMAZENADO", empresa.getPM_ESTOQUE_ARMAZENADO());
        initialValues.put("PM_REENDERECAMENTO", empresa.getPM_REENDERECAMENTO());
        initialValues.put("PM_LOTE_ENTRADA", empresa.getPM_LOTE_ENTRADA());
        initialValues.put("PM_LOTE_SAIDA", empresa.getPM_LOTE_SAIDA());
        initialValues.put("PM_BALANCO_RAPIDO", empresa.getPM_BALANCO_RAPIDO());
        initialValues.put("PM_RESSUPRIMENTO", empresa.getPM_RESSUPRIMENTO());
        initialValues.put("PM_ENDERECAMENTO", empresa.getPM_ENDERECAMENTO());
        initialValues.put("PM_REPOSICAO", empresa.getPM_REPOSICAO());
        initialValues.put("PM_REPOSICAO_DELETAR", empresa.getPM_REPOSICAO_DELETAR());
        initialValues.put("PM_INFORMAR_ERRO", empresa.getPM_INFORMAR_ERRO());
        initialValues.put("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN", empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN());
        initialValues.put("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC", empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC());
        initialValues.put("PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC", empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC());
        initialValues.put("PM_SEPARACAO_FALTA", empresa.getPM_SEPARACAO_FALTA());
        initialValues.put("PM_PALLETIZACAO_ALTERA_QTD", empresa.getPM_PALLETIZACAO_ALTERA_QTD());
        initialValues.put("PM_PALLETIZACAO_ALTERA_VENC", empresa.getPM_PALLETIZACAO_ALTERA_VENC());
        initialValues.put("PM_EST_ARM_BTN_NOVO", empresa.getPM_EST_ARM_BTN_NOVO());
        initialValues.put("PM_EST_ARM_BTN_MOVER", empresa.getPM_EST_ARM_BTN_MOVER());
        initialValues.put("PM_EST_ARM_BTN_DESCER", empresa.getPM_EST_ARM_BTN_DESCER());
        initialValues.put("PM_EST_ARM_BTN_ALT", empresa.getPM_EST_ARM_BTN_ALT());
        initialValues.put("PM_EST_ARM_BTN_ALT_QTD", empresa.getPM_EST_ARM_BTN_ALT_QTD());
        initialValues.put("PM_EST_ARM_BTN_ALT_VENC", empresa.getPM_EST_ARM_BTN_ALT_VENC());
        initialValues.put("PM_EST_ARM_BTN_REMOVER", empresa.getPM_EST_ARM_BTN_REMOVER());
        initialValues.put("PM_EST_ARM_BTN_IMPRIMIR", empresa.getPM_EST_ARM_BTN_IMPRIMIR());
        initialValues.put("PM_CONSULTA_PROD_BLOQUEAR", empresa.getPM_CONSULTA_PROD_BLOQUEAR());
        // LAYOUT_SEPARACAO and the volume and display flags that follow are stored as whatever
        // their getters return and come back as strings on reload.
        initialValues.put("LAYOUT_SEPARACAO", empresa.getLAYOUT_SEPARACAO());
        initialValues.put("SEPARACAO_INFORMA_VOLUME", empresa.getSEPARACAO_INFORMA_VOLUME());
        initialValues.put("CONFERENCIA_INFORMA_VOLUME", empresa.getCONFERENCIA_INFORMA_VOLUME());
        initialValues.put("TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME",
                empresa.getTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME());
        initialValues.put("EXIBE_LOCAIS", empresa.getEXIBE_LOCAIS());
        initialValues.put("EXIBE_EMPRESA", empresa.getEXIBE_EMPRESA());
        initialValues.put("CONFENCIA_ENTRADA_INFORMA_VENCIMENTO", empresa.getCONFENCIA_ENTRADA_INFORMA_VENCIMENTO());
        initialValues.put("IGNORAR_VENCIMENTOS", empresa.getIGNORAR_VENCIMENTOS());
        initialValues.put("SEPARACAO_BIPA_SECAO_E_PRODUTO", empresa.getSEPARACAO_BIPA_SECAO_E_PRODUTO());
        initialValues.put("SEPARACAO_OPERADOR_UNICO_PRODUTO", empresa.getSEPARACAO_OPERADOR_UNICO_PRODUTO());
        initialValues.put("EXIBE_SECAO_ITENS_SEPARACAO", empresa.getEXIBE_SECAO_ITENS_SEPARACAO());
        initialValues.put("EXIBE_SECAO_ITENS_CONFERENCIA", empresa.getEXIBE_SECAO_ITENS_CONFERENCIA());
        initialValues.put("RETORNO_POR_PEDIDO", empresa.getRETORNO_POR_PEDIDO());
        initialValues.put("SEGUE_PADRAO_SECOES", empresa.getSEGUE_PADRAO_SECOES());
        initialValues.put("OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO", empresa.getOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO());
        initialValues.put("OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA",
                empresa.getOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA());
        initialValues.put("OBRIGA_USAR_CODIGO_BARRAS_BALANCO", empresa.getOBRIGA_USAR_CODIGO_BARRAS_BALANCO());
        initialValues.put("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO",
                empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO());
        initialValues.put("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE",
                empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE());
        initialValues.put("ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA",
                empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA());
        initialValues.put("AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA",
                empresa.getAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA());
        initialValues.put("PICKING_POR_EMPRESA", empresa.getPICKING_POR_EMPRESA());
        initialValues.put("BALANCO_TRAVA_TELA_CONSULTA", empresa.getBALANCO_TRAVA_TELA_CONSULTA());
        initialValues.put("CONF_ENTRADA_BLOQUEIA_QTD_ACIMA", empresa.getCONF_ENTRADA_BLOQUEIA_QTD_ACIMA());
        initialValues.put("BLOQ_VENCIDO", empresa.getBLOQ_VENCIDO());
        initialValues.put("BALANCO_BIPA_SECAO_E_PRODUTO", empresa.getBALANCO_BIPA_SECAO_E_PRODUTO());
        initialValues.put("SUPERMERCADO", empresa.getSUPERMERCADO());
        initialValues.put("CONFERENCIA_ENTRADA_BIPA1A1", empresa.getCONFERENCIA_ENTRADA_BIPA1A1());
        initialValues.put("LIB", empresa.getLIB());
        initialValues.put("SEPARACAO_FALTA_CORTA_AUTO", empresa.getSEPARACAO_FALTA_CORTA_AUTO());
        // SEQUENCIA_RUAS and SEPARACAO_ITEM_POR_ITEM are read back unguarded with getString in
        // both read methods.
        initialValues.put("SEQUENCIA_RUAS", empresa.getSEQUENCIA_RUAS());
        initialValues.put("SEPARACAO_ITEM_POR_ITEM", empresa.getSEPARACAO_ITEM_POR_ITEM());
        initialValues.put("SINCRONIZA_SITE_WMS", empresa.getSINCRONIZA_SITE_WMS());
        // This is the last column in the map. A column added to the Empresa bean belongs in this
        // block and in both read methods, each in its own place.
        initialValues.put("BLOQ_BALANCO_EDICAO_CONTAGEM", empresa.getBLOQ_BALANCO_EDICAO_CONTAGEM());

        // The meaning of the null and the 5 is decided inside BancoDeDados.update. This method
        // only forwards them with the map and returns the long it gets.
        ret = BancoDeDados.update("EMPRESA", null, initialValues, 5);

        return ret;
    }

    /**
     * Convenience overload that passes false, so every EMPRESA row is returned in RAZAO_SOC order,
     * whether active or not.
     */
    public static List<Empresa> getEmpresas() {
        Global.incFunc();
        return getEmpresas(false);
    }

    /**
     * Lists EMPRESA rows ordered by RAZAO_SOC and turns each cursor row into a new Empresa. With
     * somenteAtivas false the WHERE clause is just 1=1 and every row comes back. With it true,
     * rows whose SITUACAO is neither NULL nor '1' are dropped, and when Empresa.isARAGAO() is also
     * true the list is narrowed to COD_EMP 1. The result is never null: a null cursor or an empty
     * result gives an empty list.
     */
    public static List<Empresa> getEmpresas(boolean somenteAtivas) {
        Global.incFunc();
        List<Empresa> empresas = new ArrayList<>();
        Cursor cEmpresas = null;
        // Starting from the always-true 1=1 lets each optional condition be appended as ' AND ...'
        // without checking whether it is the first.
        String filtro = "1=1";

        if (somenteAtivas) {
            // This applies only in active-only mode. With isARAGAO() true the filter becomes '1=1
            // AND COD_EMP=1 AND (SITUACAO IS NULL OR SITUACAO='1') ', so only an active row with
            // code 1 can come back.
            if (Empresa.isARAGAO())
                filtro += " AND COD_EMP=1";
            // NULL counts as active, so rows saved without a SITUACAO stay listed. Any other
            // value, such as the '0' written by inativaTodasEmpresas, excludes the row.
            filtro += " AND (SITUACAO IS NULL OR SITUACAO='1') ";
        }

        // Only fixed text and the filter built above are joined here, with no caller input. The
        // query therefore takes one of three shapes: 1=1 alone, 1=1 with the SITUACAO test, or 1=1
        // with both the code and SITUACAO tests.
        String qry = "SELECT * FROM EMPRESA WHERE " + filtro + " ORDER BY RAZAO_SOC";
        cEmpresas = BancoDeDados.query(qry);
        // Logs the full SQL under the DB tag; by this point the query has already run.
        Log.d("DB", "vai executar a query..." + qry);

        // The try starts after the query so the finally can close whatever cursor came back, even
        // if a column read below throws.
        try {
        // A null cursor skips straight to the finally, and the empty list is returned.
        if (cEmpresas != null) {
            // moveToFirst returns false on an empty result, so the body never runs and the list
            // stays empty. Otherwise moveToNext advances row by row until it returns false after
            // the last one.
            for (boolean hasItem = cEmpresas.moveToFirst(); hasItem; hasItem = cEmpresas.moveToNext()) {
                // A fresh bean for each row. Fields whose columns are read under an isNull guard
                // further down keep the values the new Empresa starts with when the column is
                // NULL.
                Empresa empresa = new Empresa();

                // Each getColumnIndex finds the column by name, so the column order of SELECT *
                // does not matter. Every name must exist in EMPRESA, though: a missing one gives
                // -1, and the read on that index throws.
                empresa.setCOD_EMP(cEmpresas.getInt(cEmpresas.getColumnIndex("COD_EMP")));
                // getString returns null for a NULL column, so each unguarded text field is set to
                // null when the column is empty.
                empresa.setRAZAO_SOC(cEmpresas.getString(cEmpresas.getColumnIndex("RAZAO_SOC")));
                empresa.setFANTASIA(cEmpresas.getString(cEmpresas.getColumnIndex("FANTASIA")));
                empresa.setCNPJ(cEmpresas.getString(cEmpresas.getColumnIndex("CNPJ")));
                empresa.setENDERECO(cEmpresas.getString(cEmpresas.getColumnIndex("ENDERECO")));
                empresa.setNUMERO(cEmpresas.getString(cEmpresas.getColumnIndex("NUMERO")));
                empresa.setBAIRRO(cEmpresas.getString(cEmpresas.getColumnIndex("BAIRRO")));
                empresa.setCIDADE(cEmpresas.getString(cEmpresas.getColumnIndex("CIDADE")));
                empresa.setUF(cEmpresas.getString(cEmpresas.getColumnIndex("UF")));
                empresa.setEMAIL(cEmpresas.getString(cEmpresas.getColumnIndex("EMAIL")));
                empresa.setSITE(cEmpresas.getString(cEmpresas.getColumnIndex("SITE")));
                empresa.setTELEFONE(cEmpresas.getString(cEmpresas.getColumnIndex("TELEFONE")));
                empresa.setCADASTRA_CLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("CADASTRA_CLIENTE")));
                empresa.setALTERA_CLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("ALTERA_CLIENTE")));
                empresa.setDESC_ITN(cEmpresas.getString(cEmpresas.getColumnIndex("DESC_ITN")));
                empresa.setFILTRAR_PRODUTO(cEmpresas.getString(cEmpresas.getColumnIndex("FILTRAR_PRODUTO")));
                empresa.setTIPO_DESCONTO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_DESCONTO")));
                // getDouble and getInt return 0 for a NULL column, so unguarded numeric reads like
                // these turn a missing value into zero.
                empresa.setDESC_MAX(cEmpresas.getDouble(cEmpresas.getColumnIndex("DESC_MAX")));
                empresa.setLIMITE_ATRASO(cEmpresas.getInt(cEmpresas.getColumnIndex("LIMITE_ATRASO")));
                empresa.setALTERA_FP(cEmpresas.getString(cEmpresas.getColumnIndex("ALTERA_FP")));
                empresa.setCLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("CLIENTE")));
                empresa.setBLOQ_FORN_CID(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORN_CID")));
                empresa.setBLOQ_FORN_VEND(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORN_VEND")));
                empresa.setPROMOCAO(cEmpresas.getString(cEmpresas.getColumnIndex("PROMOCAO")));
                empresa.setBLOQ_LIMITE(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_LIMITE")));
                // MINUTOS_NOTIFICACAO is read as an int without a guard, so NULL becomes 0 here.
                empresa.setMINUTOS_NOTIFICACAO(cEmpresas.getInt(cEmpresas.getColumnIndex("MINUTOS_NOTIFICACAO")));
                empresa.setBLOQ_FORM_PAG(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORM_PAG")));
                empresa.setBLOQ_TIPO_PAG(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_TIPO_PAG")));
                empresa.setPASTA_IMAGENS(cEmpresas.getString(cEmpresas.getColumnIndex("PASTA_IMAGENS")));
                empresa.setRECONTAGEM(cEmpresas.getString(cEmpresas.getColumnIndex("RECONTAGEM")));
                empresa.setLOCAL_ESTOQUE(cEmpresas.getString(cEmpresas.getColumnIndex("LOCAL_ESTOQUE")));
                // Some flag columns are read with getInt and others with getString. Each read must
                // match the setter's parameter type, and changing a column's type means changing
                // both the put above and the reads in both methods.
                empresa.setCONFERENCIA_CONTAGEM_ATIVA(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_CONTAGEM_ATIVA")));
                empresa.setCONFERENCIA_ENDERECAMENTO_ATIVA(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_ENDERECAMENTO_ATIVA")));
                empresa.setCONFERENCIA_VOLUME_ATIVO(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_VOLUME_ATIVO")));
                empresa.setORCAMENTO_SEPARACAO_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_SEPARACAO_ATIVO")));
                empresa.setORCAMENTO_CONFERENCIA_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_CONFERENCIA_ATIVO")));
                empresa.setCONTAGEM_PROD_ATIVO(cEmpresas.getString(cEmpresas.getColumnIndex("CONTAGEM_PROD_ATIVO")));
                empresa.setLANCAMENTO_AVARIA_ATIVO(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("LANCAMENTO_AVARIA_ATIVO")));
                empresa.setBAIXA_ESTOQUE_ATIVA(cEmpresas.getInt(cEmpresas.getColumnIndex("BAIXA_ESTOQUE_ATIVA")));
                empresa.setLOTE_SAIDA_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("LOTE_SAIDA_ATIVO")));
                empresa.setLOTE_ENTRADA_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("LOTE_ENTRADA_ATIVO")));
                empresa.setBALANCO_RAPIDO_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("BALANCO_RAPIDO_ATIVO")));
                empresa.setORCAMENTO_RETORNO_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_RETORNO_ATIVO")));
                empresa.setREPOSICAO_CAB_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("REPOSICAO_CAB_ATIVO")));
                empresa.setTIPO_SEPARACAO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_SEPARACAO")));
                empresa.setPALLETIZACAO(cEmpresas.getString(cEmpresas.getColumnIndex("PALLETIZACAO")));
                empresa.setPALLETIZACAO_GERA_VOLUME_AUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PALLETIZACAO_GERA_VOLUME_AUTO")));
                empresa.setCONFERENCIA_ENTRADA_MOVIMENTA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_ENTRADA_MOVIMENTA")));
                empresa.setTIPO_RETORNO_VIAGEM(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_RETORNO_VIAGEM")));
                // SITUACAO comes back as text, so an active row gives '1' or null, the same two
                // cases the active-only filter accepts.
                empresa.setSITUACAO(cEmpresas.getString(cEmpresas.getColumnIndex("SITUACAO")));
                // PREC_LT reflects the last 'S' or 'N' written by bloqueiaEmpresas or
                // liberaEmpresas, or the value saved by gravarEmpresas if that ran later.
                empresa.setPREC_LT(cEmpresas.getString(cEmpresas.getColumnIndex("PREC_LT")));
                empresa.setSINCRONIZA_SITE_WMS(cEmpresas.getString(cEmpresas.getColumnIndex("SINCRONIZA_SITE_WMS")));
                empresa.setBLOQ_BALANCO_EDICAO_CONTAGEM(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_BALANCO_EDICAO_CONTAGEM")));
                empresa.setVERSAO_WEBSERVICE(cEmpresas.getString(cEmpresas.getColumnIndex("VERSAO_WEBSERVICE")));
                empresa.setTIPO_BALANCO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_BALANCO")));
                empresa.setPM_MUDAR_PICKING(cEmpresas.getString(cEmpresas.getColumnIndex("PM_MUDAR_PICKING")));
                empresa.setPM_MUDAR_PICKING_CONSULTA_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_MUDAR_PICKING_CONSULTA_PRODUTO")));
                empresa.setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO")));
                empresa.setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA")));
                empresa.setPM_ESTOQUE_ARMAZENADO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ESTOQUE_ARMAZENADO")));
                empresa.setPM_REENDERECAMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REENDERECAMENTO")));
                empresa.setPM_LOTE_ENTRADA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_LOTE_ENTRADA")));
                empresa.setPM_LOTE_SAIDA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_LOTE_SAIDA")));
                empresa.setPM_BALANCO_RAPIDO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_BALANCO_RAPIDO")));
                empresa.setPM_RESSUPRIMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_RESSUPRIMENTO")));
                empresa.setPM_ENDERECAMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_ENDERECAMENTO")));
                empresa.setPM_REPOSICAO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REPOSICAO")));
                empresa.setPM_REPOSICAO_DELETAR(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REPOSICAO_DELETAR")));
                empresa.setPM_INFORMAR_ERRO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_INFORMAR_ERRO")));
                empresa.setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN")));
                empresa.setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC(cEmpresas
                        .getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC")));
                empresa.setPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC")));
                empresa.setPM_SEPARACAO_FALTA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_SEPARACAO_FALTA")));
                empresa.setPM_PALLETIZACAO_ALTERA_QTD(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_PALLETIZACAO_ALTERA_QTD")));
                empresa.setPM_PALLETIZACAO_ALTERA_VENC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_PALLETIZACAO_ALTERA_VENC")));
                empresa.setPM_CONSULTA_PROD_BLOQUEAR(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_CONSULTA_PROD_BLOQUEAR")));
                empresa.setPM_EST_ARM_BTN_NOVO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_NOVO")));
                empresa.setPM_EST_ARM_BTN_MOVER(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_MOVER")));
                empresa.setPM_EST_ARM_BTN_DESCER(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_DESCER")));
                empresa.setPM_EST_ARM_BTN_ALT(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT")));
                empresa.setPM_EST_ARM_BTN_ALT_QTD(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT_QTD")));
                empresa.setPM_EST_ARM_BTN_ALT_VENC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT_VENC")));
                empresa.setPM_EST_ARM_BTN_REMOVER(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_REMOVER")));
                empresa.setPM_EST_ARM_BTN_IMPRIMIR(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_IMPRIMIR")));
                empresa.setLAYOUT_SEPARACAO(cEmpresas.getString(cEmpresas.getColumnIndex("LAYOUT_SEPARACAO")));
                empresa.setSEPARACAO_INFORMA_VOLUME(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_INFORMA_VOLUME")));
                empresa.setCONFERENCIA_INFORMA_VOLUME(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_INFORMA_VOLUME")));
                empresa.setTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME(cEmpresas
                        .getString(cEmpresas.getColumnIndex("TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME")));
                empresa.setEXIBE_LOCAIS(cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_LOCAIS")));
                empresa.setEXIBE_EMPRESA(cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_EMPRESA")));
                empresa.setCONFENCIA_ENTRADA_INFORMA_VENCIMENTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFENCIA_ENTRADA_INFORMA_VENCIMENTO")));
                empresa.setIGNORAR_VENCIMENTOS(cEmpresas.getString(cEmpresas.getColumnIndex("IGNORAR_VENCIMENTOS")));
                empresa.setSEPARACAO_BIPA_SECAO_E_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_BIPA_SECAO_E_PRODUTO")));
                empresa.setSEPARACAO_OPERADOR_UNICO_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_OPERADOR_UNICO_PRODUTO")));
                empresa.setEXIBE_SECAO_ITENS_SEPARACAO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_SECAO_ITENS_SEPARACAO")));
                empresa.setEXIBE_SECAO_ITENS_CONFERENCIA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_SECAO_ITENS_CONFERENCIA")));
                empresa.setRETORNO_POR_PEDIDO(cEmpresas.getString(cEmpresas.getColumnIndex("RETORNO_POR_PEDIDO")));
                empresa.setSEGUE_PADRAO_SECOES(cEmpresas.getString(cEmpresas.getColumnIndex("SEGUE_PADRAO_SECOES")));
                empresa.setOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO")));
                empresa.setOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA(cEmpresas.getString(
                        cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA")));
                empresa.setOBRIGA_USAR_CODIGO_BARRAS_BALANCO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_BALANCO")));
                empresa.setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO(cEmpresas.getString(cEmpresas
                        .getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO")));
                empresa.setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE(cEmpresas.getString(cEmpresas
                        .getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE")));
                empresa.setENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA(cEmpresas.getString(
                        cEmpresas.getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA")));
                empresa.setAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA(cEmpresas.getString(cEmpresas
                        .getColumnIndex("AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA")));
                // In this method VALIDA_CAMPOS_CLIENTE is read without a NULL check, so a NULL
                // column sets the field to null. getEmpresa reads the same column under a guard.
                empresa.setVALIDA_CAMPOS_CLIENTE(
                        cEmpresas.getString(cEmpresas.getColumnIndex("VALIDA_CAMPOS_CLIENTE")));
                empresa.setPICKING_POR_EMPRESA(cEmpresas.getString(cEmpresas.getColumnIndex("PICKING_POR_EMPRESA")));
                empresa.setBALANCO_TRAVA_TELA_CONSULTA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_TRAVA_TELA_CONSULTA")));
                empresa.setCONF_ENTRADA_BLOQUEIA_QTD_ACIMA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONF_ENTRADA_BLOQUEIA_QTD_ACIMA")));

                empresa.setBLOQ_VENCIDO(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_VENCIDO")));

                empresa.setBALANCO_BIPA_SECAO_E_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_BIPA_SECAO_E_PRODUTO")));

                empresa.setSUPERMERCADO(cEmpresas.getString(cEmpresas.getColumnIndex("SUPERMERCADO")));
                empresa.setCONFERENCIA_ENTRADA_BIPA1A1(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_ENTRADA_BIPA1A1")));

                empresa.setLIB(cEmpresas.getString(cEmpresas.getColumnIndex("LIB")));

                empresa.setSEPARACAO_FALTA_CORTA_AUTO(cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_FALTA_CORTA_AUTO")));
                empresa.setSEQUENCIA_RUAS(cEmpresas.getString(cEmpresas.getColumnIndex("SEQUENCIA_RUAS")));
                empresa.setSEPARACAO_ITEM_POR_ITEM(cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_ITEM_POR_ITEM")));


                // From here on each column is read only when it is not NULL, so a NULL leaves the
                // field at whatever the new Empresa already holds. For the int columns, such as
                // NUMERO_TABELAS_PRECO and LIMITE_AGENDA, this avoids the 0 that getInt would
                // give.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("META_SITE"))) {
                    empresa.setMETA_SITE(cEmpresas.getString(cEmpresas.getColumnIndex("META_SITE")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CARGA_ATIVA"))) {
                    empresa.setCARGA_ATIVA(cEmpresas.getString(cEmpresas.getColumnIndex("CARGA_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CARGA_SEPARACAO_ATIVA"))) {
                    empresa.setCARGA_SEPARACAO_ATIVA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("CARGA_SEPARACAO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VIAGEM_RETORNO_ATIVA"))) {
                    empresa.setVIAGEM_RETORNO_ATIVA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("VIAGEM_RETORNO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("SECAO_ATIVA"))) {
                    empresa.setSECAO_ATIVA(cEmpresas.getString(cEmpresas.getColumnIndex("SECAO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("NOTA_FISCAL_ATIVA"))) {
                    // NOTA_FISCAL_ATIVA is an int read, and the guard keeps a NULL from turning
                    // into 0.
                    empresa.setNOTA_FISCAL_ATIVA(cEmpresas.getInt(cEmpresas.getColumnIndex("NOTA_FISCAL_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CONFERENCIA_CEGA"))) {
                    empresa.setCONFERENCIA_CEGA(cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_CEGA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CONFERENCIA_CARGA_CEGA"))) {
                    empresa.setCONFERENCIA_CARGA_CEGA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_CARGA_CEGA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VENDA_VOLANTE"))) {
                    empresa.setVENDA_VOLANTE(cEmpresas.getString(cEmpresas.getColumnIndex("VENDA_VOLANTE")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("RECEBIMENTOS"))) {
                    empresa.setRECEBIMENTOS(cEmpresas.getString(cEmpresas.getColumnIndex("RECEBIMENTOS")));
                }

                // With the column NULL the setter is skipped entirely. With 3 stored, the bean
                // gets 3.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("NUMERO_TABELAS_PRECO"))) {
                    empresa.setNUMERO_TABELAS_PRECO(
                            cEmpresas.getInt(cEmpresas.getColumnIndex("NUMERO_TABELAS_PRECO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BLOQ_VENDA_SEM_AGENDA"))) {
                    empresa.setBLOQ_VENDA_SEM_AGENDA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_VENDA_SEM_AGENDA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("LIMITE_AGENDA"))) {
                    empresa.setLIMITE_AGENDA(cEmpresas.getInt(cEmpresas.getColumnIndex("LIMITE_AGENDA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BONIFICACAO"))) {
                    empresa.setBONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("BONIFICACAO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("TROCA"))) {
                    empresa.setTROCA(cEmpresas.getString(cEmpresas.getColumnIndex("TROCA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("FILTRA_BONIFICACAO"))) {
                    empresa.setFILTRA_BONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("FILTRA_BONIFICACAO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VALIDA_BONIFICACAO"))) {
                    empresa.setVALIDA_BONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("VALIDA_BONIFICACAO")));
                }

                // BALANCO_ATIVO is the last guarded column in this method. getEmpresa checks the
                // same set plus VALIDA_CAMPOS_CLIENTE.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BALANCO_ATIVO"))) {
                    empresa.setBALANCO_ATIVO(cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_ATIVO")));
                }

                // The list keeps the RAZAO_SOC order of the query, one bean per row.
                empresas.add(empresa);
            }

        }
        } finally {
            // Closes the cursor both on the normal path and when a read throws. In the throwing
            // case the exception propagates and no list is returned.
            if (cEmpresas != null) {
                cEmpresas.close();
            }
        }

        return empresas;
    }

    /**
     * Looks up by code alone: the empty cnpj makes the two-argument version skip the CNPJ
     * condition. A codEmp of 0 or less drops the code condition too, so the call then returns the
     * first EMPRESA row by RAZAO_SOC, or null if the table is empty.
     */
    public static Empresa getEmpresa(int codEmp) {
        Global.incFunc();
        return getEmpresa(codEmp, "");
    }

    /**
     * Returns the first row, in RAZAO_SOC order, that matches the given code and CNPJ, or null
     * when nothing matches or the cursor is null. Each filter is optional: codEmp applies only
     * when above 0, and cnpj only when it is non-null and non-empty. getEmpresa(0, null) therefore
     * matches every row and yields the first by name. When several rows match, only the first is
     * mapped.
     */
    public static Empresa getEmpresa(int codEmp, String cnpj) {
        Global.incFunc();
        Cursor cEmpresas = null;
        String clausulaWhere;

        // For example, codEmp 3 gives ' 1=1  AND COD_EMP=3'. The int is concatenated directly, so
        // no quoting is needed.
        if (codEmp > 0) {
            clausulaWhere = " 1=1  AND COD_EMP=" + codEmp;
        } else {
            clausulaWhere = " 1=1 ";
        }

        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so a
        // cnpj of ab'c becomes 'ab''c' and is compared as a literal string.
        if (cnpj != null && !cnpj.isEmpty()) {
            clausulaWhere = clausulaWhere + " AND CNPJ=" + DatabaseUtils.sqlEscapeString(cnpj);
        }

        // With codEmp 3 and cnpj x this becomes SELECT * FROM EMPRESA WHERE  1=1  AND COD_EMP=3
        // AND CNPJ='x' ORDER BY RAZAO_SOC.
        String qry = "SELECT * FROM EMPRESA WHERE " + clausulaWhere + " ORDER BY RAZAO_SOC";
        cEmpresas = BancoDeDados.query(qry);
        // Stays null unless a row is found, and that null is what callers receive when nothing
        // matches.
        Empresa ret = null;

        // As in getEmpresas, the try starts after the query so the finally can close the cursor
        // even if a column read throws.
        try {
            Log.d("DB", "vai executar a query..." + qry);
            // getCount guards the moveToFirst below: with zero rows nothing is read and ret stays
            // null. Only the first row is ever visited, so later matches are ignored.
            if (cEmpresas != null && cEmpresas.getCount() > 0) {
                cEmpresas.moveToFirst();
                ret = new Empresa();
                // These reads repeat the ones in getEmpresas one by one, but as separate code. A
                // column added to the bean must be added here as well.
                ret.setCOD_EMP(cEmpresas.getInt(cEmpresas.getColumnIndex("COD_EMP")));
                ret.setRAZAO_SOC(cEmpresas.getString(cEmpresas.getColumnIndex("RAZAO_SOC")));
                ret.setFANTASIA(cEmpresas.getString(cEmpresas.getColumnIndex("FANTASIA")));
                ret.setCNPJ(cEmpresas.getString(cEmpresas.getColumnIndex("CNPJ")));
                ret.setENDERECO(cEmpresas.getString(cEmpresas.getColumnIndex("ENDERECO")));
                ret.setNUMERO(cEmpresas.getString(cEmpresas.getColumnIndex("NUMERO")));
                ret.setBAIRRO(cEmpresas.getString(cEmpresas.getColumnIndex("BAIRRO")));
                ret.setCIDADE(cEmpresas.getString(cEmpresas.getColumnIndex("CIDADE")));
                ret.setUF(cEmpresas.getString(cEmpresas.getColumnIndex("UF")));
                ret.setEMAIL(cEmpresas.getString(cEmpresas.getColumnIndex("EMAIL")));
                ret.setSITE(cEmpresas.getString(cEmpresas.getColumnIndex("SITE")));
                ret.setTELEFONE(cEmpresas.getString(cEmpresas.getColumnIndex("TELEFONE")));
                ret.setCADASTRA_CLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("CADASTRA_CLIENTE")));
                ret.setALTERA_CLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("ALTERA_CLIENTE")));
                ret.setDESC_ITN(cEmpresas.getString(cEmpresas.getColumnIndex("DESC_ITN")));
                ret.setFILTRAR_PRODUTO(cEmpresas.getString(cEmpresas.getColumnIndex("FILTRAR_PRODUTO")));
                ret.setTIPO_DESCONTO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_DESCONTO")));
                ret.setDESC_MAX(cEmpresas.getDouble(cEmpresas.getColumnIndex("DESC_MAX")));
                ret.setLIMITE_ATRASO(cEmpresas.getInt(cEmpresas.getColumnIndex("LIMITE_ATRASO")));
                ret.setALTERA_FP(cEmpresas.getString(cEmpresas.getColumnIndex("ALTERA_FP")));
                ret.setCLIENTE(cEmpresas.getString(cEmpresas.getColumnIndex("CLIENTE")));
                ret.setBLOQ_FORN_CID(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORN_CID")));
                ret.setBLOQ_FORN_VEND(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORN_VEND")));
                ret.setPROMOCAO(cEmpresas.getString(cEmpresas.getColumnIndex("PROMOCAO")));
                ret.setBLOQ_LIMITE(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_LIMITE")));
                ret.setMINUTOS_NOTIFICACAO(cEmpresas.getInt(cEmpresas.getColumnIndex("MINUTOS_NOTIFICACAO")));
                ret.setBLOQ_FORM_PAG(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_FORM_PAG")));
                ret.setBLOQ_TIPO_PAG(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_TIPO_PAG")));
                ret.setPASTA_IMAGENS(cEmpresas.getString(cEmpresas.getColumnIndex("PASTA_IMAGENS")));
                ret.setRECONTAGEM(cEmpresas.getString(cEmpresas.getColumnIndex("RECONTAGEM")));
                ret.setLOCAL_ESTOQUE(cEmpresas.getString(cEmpresas.getColumnIndex("LOCAL_ESTOQUE")));
                ret.setCONFERENCIA_CONTAGEM_ATIVA(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_CONTAGEM_ATIVA")));
                ret.setCONFERENCIA_ENDERECAMENTO_ATIVA(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_ENDERECAMENTO_ATIVA")));
                ret.setCONFERENCIA_VOLUME_ATIVO(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("CONFERENCIA_VOLUME_ATIVO")));
                ret.setORCAMENTO_SEPARACAO_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_SEPARACAO_ATIVO")));
                ret.setORCAMENTO_CONFERENCIA_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_CONFERENCIA_ATIVO")));
                ret.setCONTAGEM_PROD_ATIVO(cEmpresas.getString(cEmpresas.getColumnIndex("CONTAGEM_PROD_ATIVO")));
                ret.setLANCAMENTO_AVARIA_ATIVO(
                        cEmpresas.getInt(cEmpresas.getColumnIndex("LANCAMENTO_AVARIA_ATIVO")));
                ret.setBAIXA_ESTOQUE_ATIVA(cEmpresas.getInt(cEmpresas.getColumnIndex("BAIXA_ESTOQUE_ATIVA")));
                ret.setLOTE_SAIDA_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("LOTE_SAIDA_ATIVO")));
                ret.setLOTE_ENTRADA_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("LOTE_ENTRADA_ATIVO")));
                ret.setBALANCO_RAPIDO_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("BALANCO_RAPIDO_ATIVO")));
                ret.setORCAMENTO_RETORNO_ATIVO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("ORCAMENTO_RETORNO_ATIVO")));
                ret.setREPOSICAO_CAB_ATIVO(cEmpresas.getInt(cEmpresas.getColumnIndex("REPOSICAO_CAB_ATIVO")));
                ret.setTIPO_SEPARACAO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_SEPARACAO")));
                ret.setPALLETIZACAO(cEmpresas.getString(cEmpresas.getColumnIndex("PALLETIZACAO")));
                ret.setPALLETIZACAO_GERA_VOLUME_AUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PALLETIZACAO_GERA_VOLUME_AUTO")));
                ret.setCONFERENCIA_ENTRADA_MOVIMENTA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_ENTRADA_MOVIMENTA")));
                ret.setTIPO_RETORNO_VIAGEM(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_RETORNO_VIAGEM")));
                ret.setSITUACAO(cEmpresas.getString(cEmpresas.getColumnIndex("SITUACAO")));
                ret.setPREC_LT(cEmpresas.getString(cEmpresas.getColumnIndex("PREC_LT")));
                ret.setSINCRONIZA_SITE_WMS(cEmpresas.getString(cEmpresas.getColumnIndex("SINCRONIZA_SITE_WMS")));
                ret.setBLOQ_BALANCO_EDICAO_CONTAGEM(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_BALANCO_EDICAO_CONTAGEM")));
                ret.setVERSAO_WEBSERVICE(cEmpresas.getString(cEmpresas.getColumnIndex("VERSAO_WEBSERVICE")));
                ret.setTIPO_BALANCO(cEmpresas.getString(cEmpresas.getColumnIndex("TIPO_BALANCO")));
                ret.setPM_MUDAR_PICKING(cEmpresas.getString(cEmpresas.getColumnIndex("PM_MUDAR_PICKING")));
                ret.setPM_MUDAR_PICKING_CONSULTA_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_MUDAR_PICKING_CONSULTA_PRODUTO")));
                ret.setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO")));
                ret.setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA")));
                ret.setPM_ESTOQUE_ARMAZENADO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ESTOQUE_ARMAZENADO")));
                ret.setPM_REENDERECAMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REENDERECAMENTO")));
                ret.setPM_LOTE_ENTRADA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_LOTE_ENTRADA")));
                ret.setPM_LOTE_SAIDA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_LOTE_SAIDA")));
                ret.setPM_BALANCO_RAPIDO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_BALANCO_RAPIDO")));
                ret.setPM_RESSUPRIMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_RESSUPRIMENTO")));
                ret.setPM_ENDERECAMENTO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_ENDERECAMENTO")));
                ret.setPM_REPOSICAO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REPOSICAO")));
                ret.setPM_REPOSICAO_DELETAR(cEmpresas.getString(cEmpresas.getColumnIndex("PM_REPOSICAO_DELETAR")));
                ret.setPM_INFORMAR_ERRO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_INFORMAR_ERRO")));
                ret.setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN")));
                ret.setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC")));
                ret.setPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC")));
                ret.setPM_SEPARACAO_FALTA(cEmpresas.getString(cEmpresas.getColumnIndex("PM_SEPARACAO_FALTA")));
                ret.setPM_PALLETIZACAO_ALTERA_QTD(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_PALLETIZACAO_ALTERA_QTD")));
                ret.setPM_PALLETIZACAO_ALTERA_VENC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_PALLETIZACAO_ALTERA_VENC")));
                ret.setPM_CONSULTA_PROD_BLOQUEAR(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_CONSULTA_PROD_BLOQUEAR")));
                ret.setPM_EST_ARM_BTN_NOVO(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_NOVO")));
                ret.setPM_EST_ARM_BTN_MOVER(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_MOVER")));
                ret.setPM_EST_ARM_BTN_DESCER(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_DESCER")));
                ret.setPM_EST_ARM_BTN_ALT(cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT")));
                ret.setPM_EST_ARM_BTN_ALT_QTD(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT_QTD")));
                ret.setPM_EST_ARM_BTN_ALT_VENC(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_ALT_VENC")));
                ret.setPM_EST_ARM_BTN_REMOVER(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_REMOVER")));
                ret.setPM_EST_ARM_BTN_IMPRIMIR(
                        cEmpresas.getString(cEmpresas.getColumnIndex("PM_EST_ARM_BTN_IMPRIMIR")));
                ret.setLAYOUT_SEPARACAO(cEmpresas.getString(cEmpresas.getColumnIndex("LAYOUT_SEPARACAO")));
                ret.setSEPARACAO_INFORMA_VOLUME(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_INFORMA_VOLUME")));
                ret.setCONFERENCIA_INFORMA_VOLUME(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_INFORMA_VOLUME")));
                ret.setTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME(cEmpresas
                        .getString(cEmpresas.getColumnIndex("TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME")));
                ret.setEXIBE_LOCAIS(cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_LOCAIS")));
                ret.setEXIBE_EMPRESA(cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_EMPRESA")));
                ret.setCONFENCIA_ENTRADA_INFORMA_VENCIMENTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFENCIA_ENTRADA_INFORMA_VENCIMENTO")));
                ret.setIGNORAR_VENCIMENTOS(
                        cEmpresas.getString(cEmpresas.getColumnIndex("IGNORAR_VENCIMENTOS")));
                ret.setSEPARACAO_BIPA_SECAO_E_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_BIPA_SECAO_E_PRODUTO")));
                ret.setSEPARACAO_OPERADOR_UNICO_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_OPERADOR_UNICO_PRODUTO")));
                ret.setEXIBE_SECAO_ITENS_SEPARACAO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_SECAO_ITENS_SEPARACAO")));
                ret.setEXIBE_SECAO_ITENS_CONFERENCIA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("EXIBE_SECAO_ITENS_CONFERENCIA")));
                ret.setRETORNO_POR_PEDIDO(cEmpresas.getString(cEmpresas.getColumnIndex("RETORNO_POR_PEDIDO")));
                ret.setSEGUE_PADRAO_SECOES(cEmpresas.getString(cEmpresas.getColumnIndex("SEGUE_PADRAO_SECOES")));
                ret.setOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO")));
                ret.setOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA(cEmpresas.getString(
                        cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA")));
                ret.setOBRIGA_USAR_CODIGO_BARRAS_BALANCO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("OBRIGA_USAR_CODIGO_BARRAS_BALANCO")));
                ret.setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO(cEmpresas.getString(cEmpresas
                        .getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO")));
                ret.setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE(cEmpresas.getString(cEmpresas
                        .getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE")));
                ret.setENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA(cEmpresas.getString(
                        cEmpresas.getColumnIndex("ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA")));
                ret.setAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA(cEmpresas.getString(cEmpresas
                        .getColumnIndex("AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA")));
                ret.setPICKING_POR_EMPRESA(cEmpresas.getString(cEmpresas.getColumnIndex("PICKING_POR_EMPRESA")));
                ret.setBALANCO_TRAVA_TELA_CONSULTA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_TRAVA_TELA_CONSULTA")));
                ret.setCONF_ENTRADA_BLOQUEIA_QTD_ACIMA(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONF_ENTRADA_BLOQUEIA_QTD_ACIMA")));
                ret.setBLOQ_VENCIDO(cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_VENCIDO")));

                ret.setSUPERMERCADO(cEmpresas.getString(cEmpresas.getColumnIndex("SUPERMERCADO")));
                ret.setBALANCO_BIPA_SECAO_E_PRODUTO(
                        cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_BIPA_SECAO_E_PRODUTO")));

                ret.setCONFERENCIA_ENTRADA_BIPA1A1(
                        cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_ENTRADA_BIPA1A1")));
                ret.setLIB(cEmpresas.getString(cEmpresas.getColumnIndex("LIB")));
                ret.setSEPARACAO_FALTA_CORTA_AUTO(cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_FALTA_CORTA_AUTO")));
                ret.setSEQUENCIA_RUAS(cEmpresas.getString(cEmpresas.getColumnIndex("SEQUENCIA_RUAS")));
                ret.setSEPARACAO_ITEM_POR_ITEM(cEmpresas.getString(cEmpresas.getColumnIndex("SEPARACAO_ITEM_POR_ITEM")));

                // Unlike in getEmpresas, VALIDA_CAMPOS_CLIENTE is guarded here, so a NULL leaves
                // the bean default instead of setting null.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VALIDA_CAMPOS_CLIENTE"))) {
                    ret.setVALIDA_CAMPOS_CLIENTE(
                            cEmpresas.getString(cEmpresas.getColumnIndex("VALIDA_CAMPOS_CLIENTE")));
                }

                // The remaining guarded reads cover the same columns as in getEmpresas, in a
                // different order. Order does not change the result, because each read goes to its
                // own setter.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("META_SITE"))) {
                    ret.setMETA_SITE(cEmpresas.getString(cEmpresas.getColumnIndex("META_SITE")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CARGA_ATIVA"))) {
                    ret.setCARGA_ATIVA(cEmpresas.getString(cEmpresas.getColumnIndex("CARGA_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CARGA_SEPARACAO_ATIVA"))) {
                    ret.setCARGA_SEPARACAO_ATIVA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("CARGA_SEPARACAO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VIAGEM_RETORNO_ATIVA"))) {
                    ret.setVIAGEM_RETORNO_ATIVA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("VIAGEM_RETORNO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("SECAO_ATIVA"))) {
                    ret.setSECAO_ATIVA(cEmpresas.getString(cEmpresas.getColumnIndex("SECAO_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VENDA_VOLANTE"))) {
                    ret.setVENDA_VOLANTE(cEmpresas.getString(cEmpresas.getColumnIndex("VENDA_VOLANTE")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("RECEBIMENTOS"))) {
                    ret.setRECEBIMENTOS(cEmpresas.getString(cEmpresas.getColumnIndex("RECEBIMENTOS")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("NUMERO_TABELAS_PRECO"))) {
                    ret.setNUMERO_TABELAS_PRECO(
                            cEmpresas.getInt(cEmpresas.getColumnIndex("NUMERO_TABELAS_PRECO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BLOQ_VENDA_SEM_AGENDA"))) {
                    ret.setBLOQ_VENDA_SEM_AGENDA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("BLOQ_VENDA_SEM_AGENDA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("LIMITE_AGENDA"))) {
                    ret.setLIMITE_AGENDA(cEmpresas.getInt(cEmpresas.getColumnIndex("LIMITE_AGENDA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BONIFICACAO"))) {
                    ret.setBONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("BONIFICACAO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("TROCA"))) {
                    ret.setTROCA(cEmpresas.getString(cEmpresas.getColumnIndex("TROCA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("FILTRA_BONIFICACAO"))) {
                    ret.setFILTRA_BONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("FILTRA_BONIFICACAO")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("VALIDA_BONIFICACAO"))) {
                    ret.setVALIDA_BONIFICACAO(cEmpresas.getString(cEmpresas.getColumnIndex("VALIDA_BONIFICACAO")));
                }

                // Guarded int read, so a NULL NOTA_FISCAL_ATIVA keeps the bean default instead of
                // becoming 0.
                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("NOTA_FISCAL_ATIVA"))) {
                    ret.setNOTA_FISCAL_ATIVA(cEmpresas.getInt(cEmpresas.getColumnIndex("NOTA_FISCAL_ATIVA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CONFERENCIA_CEGA"))) {
                    ret.setCONFERENCIA_CEGA(cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_CEGA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("CONFERENCIA_CARGA_CEGA"))) {
                    ret.setCONFERENCIA_CARGA_CEGA(
                            cEmpresas.getString(cEmpresas.getColumnIndex("CONFERENCIA_CARGA_CEGA")));
                }

                if (!cEmpresas.isNull(cEmpresas.getColumnIndex("BALANCO_ATIVO"))) {
                    ret.setBALANCO_ATIVO(cEmpresas.getString(cEmpresas.getColumnIndex("BALANCO_ATIVO")));
                }

            }

        } finally {
            // Closes the cursor whether ret was filled or not. The returned bean holds values
            // already copied out of the cursor, so it stays usable after the close.
            if (cEmpresas != null) {
                cEmpresas.close();
            }
        }

        return ret;
    }

    /**
     * Removes every EMPRESA row with no condition. Afterwards getEmpresas returns an empty list
     * and getEmpresa returns null until gravarEmpresas stores rows again. The Empresa held by
     * Global is not changed here.
     */
    public static void apagarEmpresas() {
        Global.incFunc();
        BancoDeDados.execSQL("DELETE FROM EMPRESA");
    }

    /**
     * Marks every row inactive by setting SITUACAO to '0' under the ' 1=1' condition.
     * getEmpresas(true) keeps only NULL or '1', so the active-only list is empty afterwards until
     * a row is saved again with an active SITUACAO. getEmpresas(false) and getEmpresa still return
     * the rows, since neither tests SITUACAO.
     */
    public static void inativaTodasEmpresas() {
        ContentValues atualizar = new ContentValues();
        // '0' is stored as text, in the same form as the quoted '1' that the active filter
        // compares against.
        atualizar.put("SITUACAO", "0");

        // The ' 1=1' where clause is always true, so every row is updated.
        BancoDeDados.update("EMPRESA", atualizar, " 1=1");
    }

    /**
     * Sets PREC_LT to 'S' on every EMPRESA row, then on the Empresa held by Global, so code
     * reading either source sees the same value. The table is written first. The in-memory copy
     * changes only when Global currently holds an Empresa; otherwise only the table changes.
     */
    public static void bloqueiaEmpresas(){
        ContentValues atualizar = new ContentValues();
        atualizar.put("PREC_LT", "S");

        // Same always-true clause as inativaTodasEmpresas, so no row keeps its old PREC_LT.
        BancoDeDados.update("EMPRESA", atualizar, " 1=1");

        // Global may have no Empresa loaded. The check avoids calling a setter on null, and an
        // Empresa loaded from the table later will already carry 'S'.
        if(Global.getGlobal().getEmpresa()!=null){
            Global.getGlobal().getEmpresa().setPREC_LT("S");
        }
    }

    /**
     * Mirror of bloqueiaEmpresas with 'N': rewrites PREC_LT on all rows and then on the Global
     * Empresa when one is present. Calling the two one after the other leaves the last value
     * written, in both the table and memory.
     */
    public static void liberaEmpresas(){
        ContentValues atualizar = new ContentValues();
        atualizar.put("PREC_LT", "N");

        // Every row gets 'N', including rows that gravarEmpresas saved with 'S'.
        BancoDeDados.update("EMPRESA", atualizar, " 1=1");

        // Same null check as in bloqueiaEmpresas. Without this in-memory update, an Empresa loaded
        // before the call would keep its old PREC_LT until it is loaded again.
        if(Global.getGlobal().getEmpresa()!=null){
            Global.getGlobal().getEmpresa().setPREC_LT("N");
        }
    }
}
