/*
 * Stores and reads products in the local PRODUTOS table through BancoDeDados, building SQL text by
 * string concatenation with values passed through escapar. The two write methods fill a
 * ContentValues from a Produto, then update the row when existeProduto finds its code and insert
 * it otherwise. The lookups by code and by barcode go through a shared static cache keyed by
 * method name and arguments, and only a cache miss runs the query in getProdutosBase.
 * getProdutosBase turns its filters into a WHERE clause, a join and an ORDER BY, then copies each
 * row into a new Produto. Cached results stay in place until limparCache is called, so a lookup
 * made after a write can return the object read before it.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.Validacoes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, and the cache is the only state shared between calls.
 */
public class DBProduto {

    /**
     * Maps a key such as "getProdutoPorCodigo.00012.false.false" to the lookup result. Optional is
     * used so that a product that was not found is remembered too: ConcurrentHashMap cannot hold
     * null values, and computeIfAbsent records nothing when its function returns null. Each key
     * holds one Produto instance, which every caller using that key receives.
     */
    private static Map<String, Optional<Produto>> cache = new ConcurrentHashMap<>();

    /**
     * Removes every cached entry, both found products and remembered misses. Neither write method
     * in this class calls it.
     */
    public static void limparCache() {
        cache.clear();
    }

    /**
     * Writes all 40 listed columns, nulls and zeros included, so updating an existing row
     * overwrites each of those fields with whatever the Produto holds. The result is whatever
     * BancoDeDados.update returns for the branch that was taken.
     */
    public static long gravarProdutos (Produto produto){
        Global.incFunc();
        ContentValues values = new ContentValues();
        values.put("COD_PROD", produto.getCOD());
        values.put("COD_EMP", produto.getCOD_EMP());
        values.put("DESCRICAO", produto.getDESCRICAO());
        values.put("UNIDADE", produto.getUNIDADE());
        values.put("UNID_CONV", produto.getUNID_CONV());
        values.put("IMAGEM", produto.getIMAGEM());
        values.put("EAN", produto.getEAN());
        values.put("DUN14", produto.getDUN14());
        values.put("MULTIPLO_VENDA", produto.getMULTIPLO_VENDA());
        values.put("QTD_CONV", produto.getQTD_CONV());
        values.put("COD_FORN", produto.getCOD_FORN());
        values.put("COD_NO_FOR", produto.getCOD_NO_FOR());
        values.put("COD_GRUP", produto.getCOD_GRUP());
        values.put("COD_SGRUP", produto.getCOD_SGRUP());
        values.put("COD_MARCA", produto.getCOD_MARCA());
        values.put("UN_PDV", produto.getUN_PDV());
        values.put("PESO", produto.getPESO());
        values.put("NCM", produto.getNCM());
        values.put("PREC_V_01", produto.getPREC_V_01());
        values.put("PREC_V_02", produto.getPREC_V_02());
        values.put("EXTINTO", produto.getEXTINTO());
        values.put("SITUACAO", produto.getSITUACAO());
        values.put("COD_SEC", produto.getCOD_SEC());
        values.put("COD_SEC2", produto.getCOD_SEC2());
        values.put("BLOQUEAR_ESTOQUE", produto.getBLOQUEAR_ESTOQUE());
        values.put("QTD_ATU_B", produto.getQTD_ATU_B());
        values.put("CONTROLA_ESTOQUE", produto.getCONTROLA_ESTOQUE());
        values.put("VEND_FRACAO", produto.getVEND_FRACAO());
        values.put("DIAS_VALIDADE", produto.getDIAS_VALIDADE());
        values.put("NORMA", produto.getNORMA());
        values.put("PALLET", produto.getPALLET());
        values.put("QTD_MIN_B", produto.getQTD_MIN_B());
        values.put("QTD_MAX_B", produto.getQTD_MAX_B());
        values.put("QTD_MIN_D", produto.getQTD_MIN_D());
        values.put("QTD_MAX_D", produto.getQTD_MAX_D());
        values.put("REFERENCIA", produto.getREFERENCIA());
        values.put("ALTURA_CX", produto.getALTURA_CX());
        values.put("LARGURA_CX", produto.getLARGURA_CX());
        values.put("COMPRIMENTO_CX", produto.getCOMPRIMENTO_CX());
        values.put("DIAS_MIN_RECEBIMENTO", produto.getDIAS_MIN_RECEBIMENTO());
        long id;

        // The row is matched on COD_PROD with quotes doubled, so a code such as "A'B" becomes the
        // literal 'A''B'.
        if (existeProduto(produto.getCOD())){
            id = BancoDeDados.update("PRODUTOS", values,"COD_PROD='" + escapar(produto.getCOD()) + "'");
        } else {
            // This four-argument overload is used for codes not yet in the table. The trailing 5
            // is passed on unchanged.
            id = BancoDeDados.update("PRODUTOS", null, values, 5);
        }

        return id;
    }

    // Grava somente os campos preenchidos do produto.
    public static long gravarProdutos2 (Produto produto){
        Global.incFunc();
        ContentValues values = new ContentValues();
        values.put("COD_PROD", produto.getCOD());

        // A COD_EMP of 0 or -1 is skipped, so the company already stored in the row is kept.
        if (produto.getCOD_EMP() > 0)
            values.put("COD_EMP", produto.getCOD_EMP());

        if (produto.getDESCRICAO() != null)
            values.put("DESCRICAO", produto.getDESCRICAO());

        if (produto.getUNIDADE() != null)
            values.put("UNIDADE", produto.getUNIDADE());

        if (produto.getUNID_CONV() != null)
            values.put("UNID_CONV", produto.getUNID_CONV());

        if (produto.getIMAGEM() != null)
            values.put("IMAGEM", produto.getIMAGEM());

        if (produto.getEAN() != null)
            values.put("EAN", produto.getEAN());

        if (produto.getDUN14() != null)
            values.put("DUN14", produto.getDUN14());

        if (produto.getMULTIPLO_VENDA() > 0)
            values.put("MULTIPLO_VENDA", produto.getMULTIPLO_VENDA());

        if (produto.getQTD_CONV() > 0)
            values.put("QTD_CONV", produto.getQTD_CONV());

        if (produto.getCOD_FORN() != null)
            values.put("COD_FORN", produto.getCOD_FORN());

        if (produto.getCOD_NO_FOR() != null)
            values.put("COD_NO_FOR", produto.getCOD_NO_FOR());

        if (produto.getCOD_GRUP() != null)
            values.put("COD_GRUP", produto.getCOD_GRUP());

        if (produto.getCOD_SGRUP() != null)
            values.put("COD_SGRUP", produto.getCOD_SGRUP());

        if (produto.getCOD_MARCA() != null)
            values.put("COD_MARCA", produto.getCOD_MARCA());

        if (produto.getUN_PDV() > 0)
            values.put("UN_PDV", produto.getUN_PDV());

        // PESO, the prices and QTD_ATU_B are checked against null rather than zero, so an explicit
        // 0.0 is still written, unlike the numeric fields checked with > 0.
        if (produto.getPESO() != null)
            values.put("PESO", produto.getPESO());

        if (produto.getNCM() != null)
            values.put("NCM", produto.getNCM());

        if (produto.getPREC_V_01() != null)
            values.put("PREC_V_01", produto.getPREC_V_01());

        if (produto.getPREC_V_02() != null)
            values.put("PREC_V_02", produto.getPREC_V_02());

        if (produto.getEXTINTO() != null)
            values.put("EXTINTO", produto.getEXTINTO());

        if (produto.getSITUACAO() != null)
            values.put("SITUACAO", produto.getSITUACAO());

        if (produto.getCOD_SEC() != null)
            values.put("COD_SEC", produto.getCOD_SEC());

        if (produto.getCOD_SEC2() != null)
            values.put("COD_SEC2", produto.getCOD_SEC2());

        if (produto.getBLOQUEAR_ESTOQUE() != null)
            values.put("BLOQUEAR_ESTOQUE", produto.getBLOQUEAR_ESTOQUE());

        if (produto.getQTD_ATU_B() != null)
            values.put("QTD_ATU_B", produto.getQTD_ATU_B());

        if (produto.getCONTROLA_ESTOQUE() != null)
            values.put("CONTROLA_ESTOQUE", produto.getCONTROLA_ESTOQUE());

        if (produto.getVEND_FRACAO() != null)
            values.put("VEND_FRACAO", produto.getVEND_FRACAO());

        if (produto.getDIAS_VALIDADE() > 0)
            values.put("DIAS_VALIDADE", produto.getDIAS_VALIDADE());

        if (produto.getNORMA() > 0)
            values.put("NORMA", produto.getNORMA());

        if (produto.getPALLET() > 0)
            values.put("PALLET", produto.getPALLET());

        if (produto.getQTD_MIN_B() > 0)
            values.put("QTD_MIN_B", produto.getQTD_MIN_B());

        if (produto.getQTD_MAX_B() > 0)
            values.put("QTD_MAX_B", produto.getQTD_MAX_B());

        if (produto.getQTD_MIN_D() > 0)
            values.put("QTD_MIN_D", produto.getQTD_MIN_D());

        if (produto.getQTD_MAX_D() > 0)
            values.put("QTD_MAX_D", produto.getQTD_MAX_D());

        if (produto.getALTURA_CX() > 0)
            values.put("ALTURA_CX", produto.getALTURA_CX());

        if (produto.getLARGURA_CX() > 0)
            values.put("LARGURA_CX", produto.getLARGURA_CX());

        if (produto.getCOMPRIMENTO_CX() > 0)
            values.put("COMPRIMENTO_CX", produto.getCOMPRIMENTO_CX());

        if (produto.getDIAS_MIN_RECEBIMENTO() > 0)
            values.put("DIAS_MIN_RECEBIMENTO", produto.getDIAS_MIN_RECEBIMENTO());

        if (produto.getREFERENCIA() != null)
            values.put("REFERENCIA", produto.getREFERENCIA());


        long id;

        // Same update-or-insert choice as gravarProdutos. On insert, any column left out of values
        // takes the table's default, which is NULL when none is declared.
        if (existeProduto(produto.getCOD())){
            id = BancoDeDados.update("PRODUTOS", values,"COD_PROD='" + escapar(produto.getCOD()) + "'");
        } else {
            id = BancoDeDados.update("PRODUTOS", null, values, 5);
        }

        return id;
    }



    /**
     * Both filters are off here, so extinct products and products without stock control are also
     * returned.
     */
    public static Produto getProdutoPorCodigo(String codProduto) {
        return getProdutoPorCodigo(codProduto, false, false);
    }
    public static Produto getProdutoPorCodigo(String codProduto, boolean semExtintos) {
        return getProdutoPorCodigo(codProduto, semExtintos, false);
    }
    /**
     * Cached by code plus both flags. For example, code "00012" with semExtintos true gives the
     * key "getProdutoPorCodigo.00012.true.false", which is separate from the entry for false.
     */
    public static Produto getProdutoPorCodigo(String codProduto, boolean semExtintos, boolean comControleEstoque) {
        Global.incFunc();

        final String cacheKey = "getProdutoPorCodigo." + codProduto + "." + semExtintos + "." + comControleEstoque;

        // The query runs only on the first call for a key. Later calls return the same Produto
        // object, so changes one caller makes to it are visible to the next.
        Produto produto = cache.computeIfAbsent(cacheKey, f -> Optional.ofNullable(_getProdutoPorCodigo(codProduto, semExtintos, comControleEstoque))).orElse(null);
        if (produto != null) {
            // Because that instance is shared, the list from getEstoqueAereos is emptied on every
            // return, so entries added by an earlier caller are not passed on to the next one.
            produto.getEstoqueAereos().clear();
        }
        return produto;
    }

    /**
     * Only the code filter is set, so getProdutosBase orders by COD_PROD without joins. Its GROUP
     * BY on COD_PROD leaves at most one row per code, and the first row is returned. The array
     * {""} adds no keyword filter because empty words are skipped.
     */
    private static Produto _getProdutoPorCodigo(String codProduto, boolean semExtintos, boolean comControleEstoque) {
        Global.incFunc();

        ArrayList<Produto> lista = getProdutosBase(codProduto, "", "", new String[]{""}, OrderBy.RUA_PRODUTO, false, semExtintos, 1000, false, comControleEstoque, false);
        if (lista.size() > 0) {
            return lista.get(0);
        }
        return null;
    }

    /**
     * Passes semDun14 as false, so DUN14 columns are also matched.
     */
    public static Produto getProdutoPorCodBarra(String codBarra, boolean semExtintos, boolean comControleEstoque) {
        return getProdutoPorCodBarra(codBarra, semExtintos, comControleEstoque,false);
    }

    public static Produto getProdutoPorCodBarra(String codBarra, boolean semExtintos, boolean comControleEstoque, boolean semDun14) {
        Global.incFunc();

        // All three flags are part of the key, so the same barcode looked up with and without
        // DUN14 matching is cached in separate entries.
        final String cacheKey = "getProdutoPorCodBarra." + codBarra + "." + semExtintos + "." + comControleEstoque + "." + semDun14;
        Produto produto = cache.computeIfAbsent(cacheKey, f -> Optional.ofNullable(_getProdutoPorCodBarra(codBarra, semExtintos, comControleEstoque, semDun14))).orElse(null);

        if (produto != null) {
            produto.getEstoqueAereos().clear();
        }
        return produto;

    }

    /**
     * Asks for up to NR_REGISTROS rows from the configuration, with 1000 passed to parseIntDef as
     * the fallback.
     */
    private static Produto _getProdutoPorCodBarra(String codBarra, boolean semExtintos, boolean comControleEstoque, boolean semDun14) {
        Global.incFunc();

        String[] palavrasChaves = new String[]{""};
        boolean filtrarProduto = Global.getGlobal().getEmpresa().getFILTRAR_PRODUTO().equals("S");
        // The sort order depends on whether the company CNPJ equals a fixed value. With a
        // non-empty codBarra, though, getProdutosBase sorts by COD_PROD anyway, so this choice
        // only matters when the barcode is empty.
        ArrayList<Produto> lista = getProdutosBase("", codBarra, "",
                palavrasChaves,
                Global.getGlobal().getEmpresa().getCNPJ().equals("00814289000182") ?
                        OrderBy.CORREDOR_FORN_GRUP_PRODUTO : OrderBy.RUA_PRODUTO,
                false, semExtintos,
                Validacoes.parseIntDef(Global.getGlobal().getConfiguracao().getNR_REGISTROS(), 1000),
                false,
                comControleEstoque, semDun14);

        // A single match is returned as is, without the sorting below.
        if (lista.size() == 1) {
            return lista.get(0);

        } else if (lista.size() > 1) {
            // Collections.sort is stable, so sorting by SITUACAO and then by EXTINTO orders the
            // rows by EXTINTO first, with SITUACAO breaking ties. For example, a row with
            // ('S','1') and one with ('N','2') for (EXTINTO, SITUACAO) end up with the 'N' row
            // first, because 'N' < 'S'. Both columns must be non-null here, since compareTo is
            // called on them.
            Collections.sort(lista, (a, b) -> a.getSITUACAO().compareTo(b.getSITUACAO()));
            Collections.sort(lista, (a, b) -> a.getEXTINTO().compareTo(b.getEXTINTO()));
            return lista.get(0);
        }
        return null;
    }

    /**
     * codBarraOuProduto must be non-null, since its length is read. For example, "123456" has six
     * characters and is looked up as a barcode. "12" becomes "00012" and is looked up as a product
     * code. Both paths use the cache.
     */
    public static Produto getProdutoPorCodBarraOuCodigo(String codBarraOuProduto, boolean semExtintos, boolean comControleEstoque, boolean semDun14) {
        Global.incFunc();

        Produto produto;
        //mais de 5 caracteres: tratado como código de barras
        if (codBarraOuProduto.length() > 5) {
            produto = DBProduto.getProdutoPorCodBarra(codBarraOuProduto, semExtintos, comControleEstoque, semDun14);

        } else {
            //código do produto completado com zeros à esquerda
            codBarraOuProduto = Validacoes.lPad(codBarraOuProduto, 5, "0");
            produto = DBProduto.getProdutoPorCodigo(codBarraOuProduto, semExtintos, comControleEstoque);
        }
        return produto;
    }

    /**
     * Filters by COD_SEC and leaves both the code and barcode filters empty. The ORDER BY and its
     * join therefore follow the orderBy chosen here. This result is not cached. When several rows
     * match, the same EXTINTO-then-SITUACAO sort as in the barcode lookup picks the one returned.
     */
    public static Produto getProdutoPorSecao(String codSec, boolean semExtintos, boolean comControleEstoque) {
        Global.incFunc();

        String[] palavrasChaves = new String[]{""};
        boolean filtrarProduto = Global.getGlobal().getEmpresa().getFILTRAR_PRODUTO().equals("S");
        ArrayList<Produto> lista = getProdutosBase("", "", codSec,
                palavrasChaves,
                Global.getGlobal().getEmpresa().getCNPJ().equals("00814289000182") ?
                        OrderBy.CORREDOR_FORN_GRUP_PRODUTO : OrderBy.RUA_PRODUTO,
                false, semExtintos,
                Validacoes.parseIntDef(Global.getGlobal().getConfiguracao().getNR_REGISTROS(), 1000),
                false,
                comControleEstoque, false);

        if (lista.size() == 1) {
            return lista.get(0);

        } else if (lista.size() > 1) {
            Collections.sort(lista, (a, b) -> a.getSITUACAO().compareTo(b.getSITUACAO()));
            Collections.sort(lista, (a, b) -> a.getEXTINTO().compareTo(b.getEXTINTO()));
            return lista.get(0);
        }

        return null;
    }

    /**
     * Collects IMAGEM only for rows with SITUACAO '1' that are not extinct and whose stock control
     * is not 'N'. Null or empty values and duplicates are neither filtered out nor removed.
     */
    public static ArrayList<String> getProdutosComImagem() {
        Global.incFunc();

        ArrayList<String> lista = new ArrayList<>();
        Cursor cursor = BancoDeDados.query("SELECT IMAGEM "+
                "         FROM PRODUTOS "+
                "        WHERE SITUACAO = '1' "+
                "           AND (EXTINTO IS NULL OR EXTINTO='N') "+
                "            AND (CONTROLA_ESTOQUE IS NULL OR CONTROLA_ESTOQUE <> 'N')");
        if (cursor.getCount() > 0) {
            // moveToFirst returns false on an empty cursor, so the loop body runs once per row.
            for (boolean temItem = cursor.moveToFirst(); temItem; temItem = cursor.moveToNext()) {
                lista.add(cursor.getString(0));
            }
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns every product that is not extinct, capped at 9999999 rows. An Empresa flag chooses
     * between the aisle/supplier ordering and the section ordering.
     */
    public static ArrayList<Produto> getTodosProdutos() {
        Global.incFunc();

        return getProdutosBase("", "", "", new String[]{""},
                Empresa.isMONGOIOS() ? OrderBy.CORREDOR_FORN_GRUP_PRODUTO : OrderBy.RUA_PRODUTO,
                false, true, 9999999, false, false, false);
    }

    /**
     * Each non-empty filter adds one AND clause to the WHERE text, so filters narrow the result
     * together. An empty or null argument leaves its filter out. quantidadeRegistros becomes the
     * LIMIT.
     */
    private static ArrayList<Produto> getProdutosBase(String codProduto, String codBarra, String codSecao,
                                                      String[] palavrasChaves, OrderBy orderBy,
                                                      boolean somenteComImagem, boolean semExtintos,
                                                      int quantidadeRegistros, boolean filtrarProduto,
                                                      boolean comControleEstoque, boolean semDun14) {
        Global.incFunc();

        ArrayList<Produto> lista = new ArrayList<>();
        // busca por código do produto ou código de barras ordena pelo código e dispensa os joins
        boolean flagLeftJoinFornecedor = true;

        // This clause holds for every stored row, so each later fragment can simply begin with "
        // AND ".
        String where = " PRD.COD_PROD IS NOT NULL ";
        // Produtos
        if (palavrasChaves != null) {
            if (palavrasChaves.length > 0) {
                for(int i = 0; i< palavrasChaves.length; i++) {
                    palavrasChaves[i].toUpperCase();
                    if (!palavrasChaves[i].isEmpty()) {
                        // Only the first word gets the special case. When the Empresa flag checked
                        // here is set, the word must be a prefix of the description. Otherwise,
                        // like every later word, it may appear anywhere in the description or the
                        // code. For example, {"ARROZ","5KG"} requires both words to match.
                        if (i == 0) {
                            if (Empresa.isEDIMOTOS()) {
                                where += " AND ( PRD.DESCRICAO LIKE '" + escapar(palavrasChaves[i]) + "%' )";

                            } else {
                                where += " AND ( PRD.DESCRICAO LIKE '%" + escapar(palavrasChaves[i]) + "%'";
                                where += "      OR PRD.COD_PROD LIKE '%" + escapar(palavrasChaves[i]) + "%' ";
                                where += " )";

                            }
                        } else {
                            where += " AND ( PRD.DESCRICAO LIKE '%" + escapar(palavrasChaves[i]) + "%' ";
                            where += "      OR PRD.COD_PROD LIKE '%" + escapar(palavrasChaves[i]) + "%' ";
                            where += ")";
                        }
                    }
                }
            }
        }

        if (codProduto != null) {
            if (!codProduto.isEmpty()) {
                // A code or barcode filter sets this flag to false, which drops the join and
                // switches the ordering to COD_PROD below.
                flagLeftJoinFornecedor = false;
                where += " AND PRD.COD_PROD ='" + escapar(codProduto) + "' ";
            }
        }

        if (codBarra != null) {
            if (!codBarra.isEmpty()) {
                flagLeftJoinFornecedor = false;
                // A 12-digit barcode gets a leading "0" to become 13 digits, e.g. "789100000001"
                // becomes "0789100000001". It is then compared with EAN as is, and also padded to
                // 14 digits against EAN with 14 zeros prefixed and its last 14 characters taken by
                // SUBSTR(..., -14, 14). Stored values with or without leading zeros therefore
                // match.
                if (codBarra.length() == 12) {

                    codBarra = "0" + codBarra;
                    where += " AND ( PRD.EAN ='" + escapar(codBarra) + "' ";
                    where += "    OR SUBSTR('00000000000000' || PRD.EAN, -14, 14) ='" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "' ";
                    where += "    OR PRD.COD_PROD ='" + escapar(DBCodigoBarra.codProdFromCodBarra(codBarra)) + "' ";
                    // With semDun14 the DUN14 column is not compared at all, so only EAN and code
                    // matches remain.
                    if (!semDun14) {
                        where += "  OR PRD.DUN14 ='" + escapar(codBarra) + "' ";
                        where += " OR SUBSTR('00000000000000' || PRD.DUN14, -14, 14) = '" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "'";
                    }
                    where += " ) ";

                } else if (codBarra.length() == 14) {

                    where += " AND ( PRD.EAN ='" + escapar(codBarra) + "' ";
                    where += "    OR SUBSTR('00000000000000' || PRD.EAN, -14, 14) ='" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "' ";
                    where += "    OR PRD.EAN ='" + escapar(codBarra.substring(0, 12)) + "' ";
                    where += "    OR PRD.COD_PROD ='" + escapar(DBCodigoBarra.codProdFromCodBarra(codBarra)) + "' ";
                    if (!semDun14) {
                        where += " OR PRD.DUN14 ='" + escapar(codBarra) + "' ";
                        where += " OR SUBSTR('00000000000000' || PRD.DUN14, -14, 14) = '" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "'";

                        where += "  OR PRD.DUN14 ='" + escapar(codBarra.substring(0, 12)) + "' ";
                    }
                    where += " )";

                } else {
                    where += " AND ( PRD.EAN ='" + escapar(codBarra) + "'";
                    where += "    OR SUBSTR('00000000000000' || PRD.EAN, -14, 14) ='" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "' ";
                    where += "    OR PRD.COD_PROD ='" + escapar(DBCodigoBarra.codProdFromCodBarra(codBarra)) + "' ";
                    if (!semDun14) {
                        where += " OR PRD.DUN14 ='" + escapar(codBarra) + "'";
                        where += " OR SUBSTR('00000000000000' || PRD.DUN14, -14, 14) = '" + escapar(Validacoes.lPad(codBarra, 14, "0")) + "'";

                    }
                    where += " )";
                }
            }
        }

        if (codSecao != null) {
            if (!codSecao.isEmpty()) {
                where += " AND PRD.COD_SEC ='" + escapar(codSecao) +  "'";
            }
        }

        // An image counts only when it is neither NULL nor the empty string.
        if (somenteComImagem) {
            where += " AND PRD.IMAGEM IS NOT NULL AND PRD.IMAGEM != ''";
        }
        // NULL in EXTINTO counts as not extinct, and likewise NULL in CONTROLA_ESTOQUE counts as
        // stock-controlled below.
        if (semExtintos) {
            where += " AND (PRD.EXTINTO IS NULL OR PRD.EXTINTO='N')  ";
        }
        if (comControleEstoque) {
            where += " AND (PRD.CONTROLA_ESTOQUE IS NULL OR PRD.CONTROLA_ESTOQUE <> 'N')";
        }

        String leftJoin = "";
        String ordenacao;
        // A code or barcode search sorts by COD_PROD and needs no join. Otherwise RUA_PRODUTO
        // joins SECAO to sort by section, and any other value joins FORNECEDORES to sort by aisle,
        // supplier and group. Each LEFT OUTER JOIN keeps products that have no matching section or
        // supplier.
        if (!flagLeftJoinFornecedor) {
            ordenacao = " PRD.COD_PROD ";
        } else if (orderBy.equals(OrderBy.RUA_PRODUTO)) {
            ordenacao = " SEC.DESCRICAO2, SEC.DESCRICAO, PRD.DESCRICAO ";
            leftJoin += "   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=PRD.COD_SEC) ";
        } else {
            ordenacao = " FORN.CORREDOR, FORN.COD_FORN, PRD.COD_GRUP, PRD.COD_SGRUP, PRD.DESCRICAO ";
            leftJoin += "   LEFT OUTER JOIN FORNECEDORES FORN ON (FORN.COD_FORN=PRD.COD_FORN) ";
        }
        // GROUP BY PRD.COD_PROD keeps one row per product even if the join produces duplicates.
        // HAVING 1=1 filters nothing. Only PRD columns are selected, so the joined tables affect
        // the order alone.
        Cursor cursor = BancoDeDados.query("SELECT  PRD.* "
                + "  FROM PRODUTOS PRD "+leftJoin
                + " WHERE   "+where
                + " GROUP BY PRD.COD_PROD "
                + " HAVING  1=1 "
                + "  ORDER BY "+ordenacao
                + "  LIMIT "+quantidadeRegistros);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Columns are looked up by name with getColumnIndex, so their order in PRODUTOS
                // does not matter. Each row becomes a new Produto added in query order.
                for (boolean temItem = cursor.moveToFirst(); temItem; temItem = cursor.moveToNext()) {
                    Produto produto = new Produto();

                    produto.setCOD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                    produto.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                    produto.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                    produto.setUNIDADE(cursor.getString(cursor.getColumnIndex("UNIDADE")));
                    produto.setUNID_CONV(cursor.getString(cursor.getColumnIndex("UNID_CONV")));
                    produto.setIMAGEM(cursor.getString(cursor.getColumnIndex("IMAGEM")));
                    produto.setEAN(cursor.getString(cursor.getColumnIndex("EAN")));
                    produto.setDUN14(cursor.getString(cursor.getColumnIndex("DUN14")));
                    produto.setMULTIPLO_VENDA(cursor.getDouble(cursor.getColumnIndex("MULTIPLO_VENDA")));
                    produto.setQTD_CONV(cursor.getDouble(cursor.getColumnIndex("QTD_CONV")));
                    produto.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                    produto.setCOD_NO_FOR(cursor.getString(cursor.getColumnIndex("COD_NO_FOR")));
                    produto.setCOD_GRUP(cursor.getString(cursor.getColumnIndex("COD_GRUP")));
                    produto.setCOD_SGRUP(cursor.getString(cursor.getColumnIndex("COD_SGRUP")));
                    produto.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                    produto.setCOD_SEC2(cursor.getString(cursor.getColumnIndex("COD_SEC2")));
                    produto.setCOD_MARCA(cursor.getString(cursor.getColumnIndex("COD_MARCA")));

                    produto.setUN_PDV(cursor.getInt(cursor.getColumnIndex("UN_PDV")));
                    produto.setNCM(cursor.getString(cursor.getColumnIndex("NCM")));
                    produto.setPESO(cursor.getDouble(cursor.getColumnIndex("PESO")));
                    produto.setPREC_V_01(cursor.getDouble(cursor.getColumnIndex("PREC_V_01")));
                    produto.setPREC_V_02(cursor.getDouble(cursor.getColumnIndex("PREC_V_02")));

                    produto.setEXTINTO(cursor.getString(cursor.getColumnIndex("EXTINTO")));
                    produto.setSITUACAO(cursor.getString(cursor.getColumnIndex("SITUACAO")));
                    produto.setBLOQUEAR_ESTOQUE(cursor.getString(cursor.getColumnIndex("BLOQUEAR_ESTOQUE")));
                    produto.setQTD_ATU_B(cursor.getDouble(cursor.getColumnIndex("QTD_ATU_B")));
                    produto.setCONTROLA_ESTOQUE(cursor.getString(cursor.getColumnIndex("CONTROLA_ESTOQUE")));
                    produto.setVEND_FRACAO(cursor.getString(cursor.getColumnIndex("VEND_FRACAO")));
                    produto.setDIAS_VALIDADE(cursor.getInt(cursor.getColumnIndex("DIAS_VALIDADE")));
                    produto.setNORMA(cursor.getDouble(cursor.getColumnIndex("NORMA")));
                    produto.setPALLET(cursor.getDouble(cursor.getColumnIndex("PALLET")));
                    produto.setQTD_MIN_B(cursor.getDouble(cursor.getColumnIndex("QTD_MIN_B")));
                    produto.setQTD_MAX_B(cursor.getDouble(cursor.getColumnIndex("QTD_MAX_B")));
                    produto.setQTD_MIN_D(cursor.getDouble(cursor.getColumnIndex("QTD_MIN_D")));
                    produto.setQTD_MAX_D(cursor.getDouble(cursor.getColumnIndex("QTD_MAX_D")));
                    produto.setALTURA_CX(cursor.getDouble(cursor.getColumnIndex("ALTURA_CX")));
                    produto.setLARGURA_CX(cursor.getDouble(cursor.getColumnIndex("LARGURA_CX")));
                    produto.setCOMPRIMENTO_CX(cursor.getDouble(cursor.getColumnIndex("COMPRIMENTO_CX")));
                    produto.setREFERENCIA(cursor.getString(cursor.getColumnIndex("REFERENCIA")));
                    produto.setDIAS_MIN_RECEBIMENTO(cursor.getInt(cursor.getColumnIndex("DIAS_MIN_RECEBIMENTO")));

                    lista.add(produto);
                }
            }
        }
        cursor.close();

        return lista;
    }

    /**
     * Loads only the columns an autocomplete list needs, so the other Produto fields keep their
     * defaults. Extinct products are always left out, and the result is sorted by description.
     */
    public static ArrayList<Produto> getTodosProdutosAutoComplete(int idBalancoCab) {
        Global.incFunc();

        ArrayList<Produto> lista = new ArrayList<>();


        String innerJoin = "";
        String where = "";

        // When idBalancoCab is above zero, the WHERE clause requires SEC.ID_BALANCO_CAB to equal
        // that id. Rows that found no BALANCO_SEC match have NULL there and are dropped, so only
        // products listed for that balance are returned. An id of 0 or less returns all products
        // that are not extinct.
        if(idBalancoCab > 0) {
            innerJoin = " LEFT OUTER JOIN BALANCO_SEC SEC ON (P.COD_PROD=SEC.COD_PROD AND SEC.ID_BALANCO_CAB="+idBalancoCab+") ";
            where = " P.COD_PROD IS NOT NULL AND (P.EXTINTO IS NULL OR P.EXTINTO='N')  AND SEC.ID_BALANCO_CAB="+idBalancoCab;
        } else {
            where = " P.COD_PROD IS NOT NULL AND (P.EXTINTO IS NULL OR P.EXTINTO='N') ";
        }
        Cursor cursor = BancoDeDados.query(" SELECT "+
                "           P.COD_PROD, "+
                "           P.DESCRICAO, "+
                "           P.UNIDADE, "+
                "           P.UNID_CONV, "+
                "           P.EAN, "+
                "           P.COD_NO_FOR, "+
                "           P.REFERENCIA, "+
                "           P.DUN14, "+
                "           P.BLOQUEAR_ESTOQUE, "+
                "           P.CONTROLA_ESTOQUE, "+
                "           P.VEND_FRACAO, "+
                "           P.DIAS_MIN_RECEBIMENTO, "+
                "           P.DIAS_VALIDADE "+
                " FROM PRODUTOS P "+innerJoin+
                " WHERE "+where+
                " GROUP BY P.COD_PROD ORDER BY P.DESCRICAO ");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (boolean temItem = cursor.moveToFirst(); temItem; temItem = cursor.moveToNext()) {
                    Produto produto = new Produto();

                    produto.setCOD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                    produto.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                    produto.setUNIDADE(cursor.getString(cursor.getColumnIndex("UNIDADE")));
                    produto.setUNID_CONV(cursor.getString(cursor.getColumnIndex("UNID_CONV")));
                    produto.setEAN(cursor.getString(cursor.getColumnIndex("EAN")));
                    produto.setDUN14(cursor.getString(cursor.getColumnIndex("DUN14")));

                    produto.setCOD_NO_FOR(cursor.getString(cursor.getColumnIndex("COD_NO_FOR")));
                    produto.setREFERENCIA(cursor.getString(cursor.getColumnIndex("REFERENCIA")));

                    produto.setBLOQUEAR_ESTOQUE(cursor.getString(cursor.getColumnIndex("BLOQUEAR_ESTOQUE")));
                    produto.setCONTROLA_ESTOQUE(cursor.getString(cursor.getColumnIndex("CONTROLA_ESTOQUE")));
                    produto.setVEND_FRACAO(cursor.getString(cursor.getColumnIndex("VEND_FRACAO")));
                    produto.setDIAS_VALIDADE(cursor.getInt(cursor.getColumnIndex("DIAS_VALIDADE")));
                    produto.setDIAS_MIN_RECEBIMENTO(cursor.getInt(cursor.getColumnIndex("DIAS_MIN_RECEBIMENTO")));

                    lista.add(produto);
                }
            }
        }
        cursor.close();

        return lista;
    }

    /**
     * Reports true only when the query returns exactly one row. The LIMIT 1 caps the count at one,
     * and a null cursor counts as not found.
     */
    private static boolean existeProduto(String codigoProduto) {
        Cursor cursor = BancoDeDados.query(" SELECT COD_PROD FROM PRODUTOS WHERE COD_PROD = '" + escapar(codigoProduto) + "' LIMIT 1 ");
        boolean existe = (cursor != null && cursor.getCount() == 1);
        if (cursor != null) {
            cursor.close();
        }
        return existe;
    }

    // Duplica as aspas simples para uso seguro dentro de literais SQL.
    private static String escapar(String valor) {
        // For example, "O'BRIEN" becomes "O''BRIEN", while null is returned as null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Chooses between the two ordering and join variants in getProdutosBase. It is used only when
     * no code or barcode filter is set.
     */
    private enum OrderBy {
        RUA_PRODUTO,
        CORREDOR_FORN_GRUP_PRODUTO
    }
}
