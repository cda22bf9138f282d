/*
 * Looks up barcodes in CODIGOS_BARRA, and writes or clears that table. A lookup can give the
 * barcode's product code or its unit quantity, or check that it belongs to a given product. Each
 * cached public lookup has its own ConcurrentHashMap keyed by method name and arguments, and its
 * private underscore method queries the database only on a cache miss. Results are wrapped in
 * Optional so that not-found answers can be cached too, because ConcurrentHashMap refuses null
 * values. gravar and apagar leave the caches untouched, so limparCache must run after table
 * changes before lookups can see them.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.CodigoBarra;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class DBCodigoBarra {

    /**
     * These maps are static and shared by all callers and threads for the life of the process.
     * Entries are removed only by limparCache.
     */
    private static Map<String, Optional<CodigoBarra>> cache = new ConcurrentHashMap<>();
    private static Map<String, Optional<Boolean>> cacheBol = new ConcurrentHashMap<>();
    private static Map<String, Optional<String>> cacheStr = new ConcurrentHashMap<>();
    private static Map<String, Optional<Double>> cacheDouble = new ConcurrentHashMap<>();

    public static void limparCache() {
        cache.clear();
        cacheBol.clear();
        cacheStr.clear();
        cacheDouble.clear();
    }

    /**
     * Writes one barcode row with CONFLICT_REPLACE, so a row clashing on a unique key is replaced.
     * Cached lookups are not updated.
     */
    public static long gravar(CodigoBarra codigo) {

        Global.incFunc();

        ContentValues cv = new ContentValues();
        cv.put("CODIGO_BARRA", codigo.getCODIGO_BARRA());
        cv.put("COD_PROD", codigo.getCOD_PROD());
        cv.put("QTD_ITENS", codigo.getQTD_ITENS());
        cv.put("EXCLUIDO", codigo.getEXCLUIDO());
        cv.put("UNIDADE", codigo.getUNIDADE());
        return BancoDeDados.update("CODIGOS_BARRA", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static CodigoBarra get(String codigoBarra, String codProd) {
        Global.incFunc();
        // With neither value given there is nothing to filter on, so it returns null at once
        // without querying or caching.
        if (f.isNullOrEmpty(codigoBarra) && f.isNullOrEmpty(codProd)) {
            return null;
        }
        final var key = "get." + codigoBarra + "." + codProd;
        // A cache miss runs _get once. When there is no single match, an empty Optional is stored,
        // so later calls with the same pair return null without a query.
        return cache.computeIfAbsent(key, s -> Optional.ofNullable(_get(codigoBarra, codProd))).orElse(null);
    }

    private static CodigoBarra _get(String codigoBarra, String codProd) {

        Global.incFunc();
        ArrayList<CodigoBarra> listCod = list(codigoBarra, codProd);
        // Only an unambiguous match counts. Zero rows give null, and so do two or more, such as
        // one barcode on two products when codProd is empty.
        if (listCod.size() == 1)
            return listCod.get(0);
        return null;
    }

    public static ArrayList<CodigoBarra> list(String codigoBarra, String codProd) {
        Global.incFunc();
        ArrayList<CodigoBarra> listCod = new ArrayList<CodigoBarra>();
        // Rows flagged as excluded are skipped. In SQL, != is not true when EXCLUIDO is NULL, so
        // rows with a NULL flag are skipped as well. With both arguments empty, every remaining
        // row is listed.
        String where = " EXCLUIDO != 'S' ";
        if (codigoBarra != null && !codigoBarra.isEmpty()) {
            where += " AND CODIGO_BARRA=" + DatabaseUtils.sqlEscapeString(codigoBarra);
        }

        if (codProd != null && !codProd.isEmpty()) {
            where += " AND COD_PROD=" + DatabaseUtils.sqlEscapeString(codProd);
        }

        Cursor cursor = BancoDeDados.query(
                "SELECT * FROM CODIGOS_BARRA WHERE " + where);

        if (cursor != null) {

            for (boolean primeiro = cursor.moveToFirst(); primeiro; primeiro = cursor.moveToNext()) {
                CodigoBarra codigo = new CodigoBarra();
                codigo.setCODIGO_BARRA(cursor.getString(cursor.getColumnIndex("CODIGO_BARRA")));
                codigo.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                codigo.setEXCLUIDO(cursor.getString(cursor.getColumnIndex("EXCLUIDO")));
                // QTD_ITENS is read as a float here, whereas qtdConvFromCodBarra reads it as a
                // double.
                codigo.setQTD_ITENS(cursor.getFloat(cursor.getColumnIndex("QTD_ITENS")));
                codigo.setUNIDADE(cursor.getString(cursor.getColumnIndex("UNIDADE")));
                listCod.add(codigo);
            }
        }

        cursor.close();

        return listCod;
    }


    public static String codProdFromCodBarra(String codigoBarra) {
        Global.incFunc();
        final var key = "codProdFromCodBarra."+codigoBarra;
        // _codProdFromCodBarra never returns null, so the Optional is always present and a code
        // that was not found is cached as "XXXXX".
        return cacheStr.computeIfAbsent(key, s -> Optional.ofNullable(_codProdFromCodBarra(codigoBarra))).orElse(null);
    }

    private static String _codProdFromCodBarra(String codigoBarra) {
        Global.incFunc();
        // Barcodes shorter than 6 characters are never queried; "12345", for example, returns
        // "XXXXX" directly. A barcode found on two non-excluded rows also yields "XXXXX", because
        // exactly one row is required.
        if (codigoBarra != null && !codigoBarra.isEmpty() && codigoBarra.length() >= 6) {
            String where = " CODIGO_BARRA = " + DatabaseUtils.sqlEscapeString(codigoBarra);
            where += "   AND EXCLUIDO     != 'S'";
            Cursor cursor = BancoDeDados.query("SELECT COD_PROD  FROM CODIGOS_BARRA WHERE " + where);

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                final String codProd = cursor.getString(0);
                cursor.close();
                return codProd;
            }

            cursor.close();
        }

        return "XXXXX";
    }

    public static Double qtdConvFromCodBarra(String codigoBarra) {
        Global.incFunc();
        final var key = "qtdConvFromCodBarra."+codigoBarra;
        return cacheDouble.computeIfAbsent(key, s -> Optional.ofNullable(_qtdConvFromCodBarra(codigoBarra))).orElse(null);
    }

    private static Double _qtdConvFromCodBarra(String codigoBarra) {
        Global.incFunc();
        if (codigoBarra != null && !codigoBarra.isEmpty() && codigoBarra.length() >= 6) {
            String where = " CODIGO_BARRA = " + DatabaseUtils.sqlEscapeString(codigoBarra);
            where += "   AND EXCLUIDO     != 'S'";
            Cursor cursor = BancoDeDados.query("SELECT QTD_ITENS  FROM CODIGOS_BARRA WHERE " + where);

            // Returns QTD_ITENS only when exactly one non-excluded row matches. Otherwise it
            // returns null, which the caller caches as an empty Optional.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                final double qtdConv = cursor.getDouble(0);
                cursor.close();
                return qtdConv;
            }

            cursor.close();
        }

        return null;
    }

    public static boolean checaProdutoCodigo(String codProd, String codigoBarra) {
        Global.incFunc();
        final var key = "checaProdutoCodigo."+codProd+"."+codigoBarra;
        // _checaProdutoCodigo returns a primitive boolean, so the cached Optional is never empty.
        return cacheBol.computeIfAbsent(key, s -> Optional.ofNullable(_checaProdutoCodigo(codProd, codigoBarra))).orElse(null);
    }

    private static boolean _checaProdutoCodigo(String codProd, String codigoBarra) {
        Global.incFunc();
        // String.valueOf turns a null codProd into the text "null". COUNT always yields one row,
        // so the result is true only when exactly one non-excluded row pairs this barcode with
        // this product. Barcodes shorter than 6 characters give false without a query.
        if (codigoBarra != null && !codigoBarra.isEmpty() && codigoBarra.length() >= 6) {
            String where = " CODIGO_BARRA = " + DatabaseUtils.sqlEscapeString(codigoBarra);
            where += "   AND COD_PROD     = " + DatabaseUtils.sqlEscapeString(String.valueOf(codProd));
            where += "   AND EXCLUIDO     != 'S'";
            Cursor cursor = BancoDeDados.query("SELECT COUNT(CODIGO_BARRA)  FROM CODIGOS_BARRA WHERE " + where);

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                int qtdItens = cursor.getInt(0);
                cursor.close();
                return qtdItens == 1;
            }

            cursor.close();
        }

        return false;
    }

    public static void apagar() {
        Global.incFunc();
        // Deletes every barcode row. Any exception is caught and ignored, so the method returns
        // normally either way, and the caches are not cleared.
        try {
            BancoDeDados.execSQL("DELETE FROM CODIGOS_BARRA");

        } catch (Exception e) {
        }
    }

}
