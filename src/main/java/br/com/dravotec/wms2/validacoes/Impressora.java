/*
 * Builds print requests for labels and documents. Each public method takes the common login data
 * from initParams, adds its own keys, and hands the object with a tag string to a new
 * EnviarImpressao. Overloads pass down to the fullest signature, filling in defaults, so a label's
 * keys are set only in the last overload of each family. initParams reads the current user,
 * company and stock location from Global, so all three must be set before any print call.
 */
package br.com.dravotec.wms2.validacoes;

import android.content.Context;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.comunicacao.send.EnviarImpressao;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

import org.joda.time.LocalDate;

public final class Impressora {

    /**
     * Only the aerial stock id is sent, under the tag ETIQUETA_AEREO.
     */
    public static void imprimirEtiquetaEstoqueAereo(Context context, EstoqueAereo estoqueAereo) {
        imprimirEtiquetaEstoqueAereo(context, estoqueAereo.getID_ESTOQUE_AEREO());
    }

    public static void imprimirEtiquetaEstoqueAereo(Context context, int idEstoqueAereo) {
        final TJSONObject params = initParams();

        params.addPairs("ID_ESTOQUE_AEREO", idEstoqueAereo);

        new EnviarImpressao(context, "ETIQUETA_AEREO", params);
    }

    /**
     * Defaults to no conference volume or header and an empty section code; the next overload down
     * adds one copy.
     */
    public static void imprimirEtiquetaProduto(Context context, Produto mProduto, Double qtd, LocalDate data) {
        imprimirEtiquetaProduto(context, mProduto, qtd, data, 0, 0, "");
    }

    public static void imprimirEtiquetaProduto(Context context, Produto mProduto, Double qtd, LocalDate data, int idConfVolume, int idConfCab, String codSec) {
        imprimirEtiquetaProduto(context, mProduto.getCOD(), qtd, data, idConfVolume, idConfCab, codSec);
    }

    public static void imprimirEtiquetaProduto(Context context, String codProd, Double qtd, LocalDate data, int idConfVolume, int idConfCab,String codSec) {
        imprimirEtiquetaProduto(context, codProd, qtd, data, idConfVolume, idConfCab, codSec, 1);
    }

    /**
     * qtd is unboxed, so it must not be null; a null date is sent as an empty DATA_VENCIMENTO.
     */
    public static void imprimirEtiquetaProduto(Context context, String codProd, Double qtd, LocalDate data, int idConfVolume, int idConfCab,String codSec, int nrImpressoes) {
        final TJSONObject params = initParams();

        params.addPairs("COD_PROD", codProd);
        params.addPairs("QTD", qtd.doubleValue());
        params.addPairs("DATA_VENCIMENTO", data != null ? f.converterDateEmStringComHora(data.toDate()) : "");

        // Volume keys are sent only for positive ids. The barcode joins the fixed prefix "22222",
        // the result of f.lPad on the id with 7 and "0", and a trailing "0".
        if (idConfVolume > 0) {
            params.addPairs("ID_CONF_VOLUME", idConfVolume);
            params.addPairs("CODIGO_BARRAS", "22222" + f.lPad(idConfVolume, 7, "0") + "0");
        }

        // The same header id goes under two keys, ID_CONF_CAB and BUSCAR_NOTAS_CONF_CAB.
        if (idConfCab > 0) {
            params.addPairs("ID_CONF_CAB", idConfCab);
            params.addPairs("BUSCAR_NOTAS_CONF_CAB", idConfCab);
        }

        if (codSec != null && !codSec.isEmpty())
            params.addPairs("COD_SEC",codSec);

        // A zero or negative count leaves NR_IMPRESSOES out; the shorter overloads pass 1.
        if(nrImpressoes > 0)
            params.addPairs("NR_IMPRESSOES", nrImpressoes);

        new EnviarImpressao(context, "ETIQUETA_PRODUTO", params);
    }

    /**
     * Sends the same keys as imprimirEtiquetaProduto3Colunas; only the tag differs.
     */
    public static void imprimirEtiquetaProdutoSecao(Context context, String codProd, int idLocalEstoque, String tipo) {
        final TJSONObject params = initParams();

        params.addPairs("COD_PROD", codProd);
        params.addPairs("ID_LOCAL_ESTOQUE", idLocalEstoque);
        params.addPairs("BUSCAR_SECAO_PRODUTO", "S");
        params.addPairs("TIPO", tipo);

        new EnviarImpressao(context, "ETIQUETA_PRODUTO_SEC", params);
    }

    public static void imprimirEtiquetaProduto3Colunas(Context context, String codProd, int idLocalEstoque, String tipo) {
        final TJSONObject params = initParams();

        params.addPairs("COD_PROD", codProd);
        params.addPairs("ID_LOCAL_ESTOQUE", idLocalEstoque);
        params.addPairs("BUSCAR_SECAO_PRODUTO", "S");
        params.addPairs("TIPO", tipo);

        new EnviarImpressao(context, "ETQ_BARRAS_3C", params);
    }

    public static void imprimirEtiquetaCarga(Context context, String codBord, int codEmp) {
        final TJSONObject params = initParams();

        params.addPairs("COD_BORD", codBord);
        params.addPairs("COD_EMP", codEmp);

        new EnviarImpressao(context, "ETIQUETA_CARGA", params);
    }

    /**
     * Passes null as the extra params, so initParams fills every login key.
     */
    public static void imprimirEtiquetaSeparacaoOrcamento(Context context, int codPed, int codEmp) {
        imprimirEtiquetaSeparacaoOrcamento(context, codPed, codEmp, null);
    }

    /**
     * jParams only decides which login keys initParams leaves out. The tag defaults to
     * ETIQUETA_VOLUME, and two company checks can replace it, the first match winning.
     */
    public static void imprimirEtiquetaSeparacaoOrcamento(Context context, int codPed, int codEmp, TJSONObject jParams) {
        final TJSONObject params = initParams(jParams);

        params.addPairs("COD_PED", codPed);
        params.addPairs("COD_EMP", codEmp);

        String tag = "ETIQUETA_VOLUME";

        if (Empresa.isARMAZEMDOSCOSMETICOS())
            tag = "ETIQUETA_ARMAZEM";
        else if (Empresa.isLAMAR())
            tag = "ETIQUETA_LAMAR";

        new EnviarImpressao(context, tag, params);
    }

    /**
     * codViagem is sent twice, also as BUSCAR_VIAGEM_TOTAIS_DEV, and the two ints are sent as
     * their decimal strings rather than as numbers.
     */
    public static void imprimirViagemRostoDevolucao(Context context, String codViagem, int codPed, int idDevolucaoItn) {
        final TJSONObject params = initParams();

        params.addPairs("COD_VIAGEM", codViagem);
        params.addPairs("BUSCAR_VIAGEM_TOTAIS_DEV", codViagem);
        params.addPairs("COD_PED", codPed + "");
        params.addPairs("ID_DEVOLUCAO_ITN", idDevolucaoItn + "");

        new EnviarImpressao(context, "ROSTO_DEV", params);
    }

    private static TJSONObject initParams() {
        return initParams(null);
    }

    /**
     * A key is filled from Global unless jParams holds that key with an empty string. A null
     * jParams, an absent key, a null value or a non-empty value all lead to the key being added.
     * Values from jParams are never copied in, so COD_FUNC and LOGIN_COD_FUNC both come from the
     * logged-in user.
     */
    private static TJSONObject initParams(TJSONObject jParams) {
        final TJSONObject params = new TJSONObject();

        if (jParams == null || !jParams.has("COD_FUNC") || jParams.getString("COD_FUNC") == null || !jParams.getString("COD_FUNC").isEmpty())
            params.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

        // DATA_HORA is the current time, passed through f.converterDateEmStringComHora, the same
        // call used for the expiry date on product labels.
        if (jParams == null || !jParams.has("DATA_HORA") || jParams.getString("DATA_HORA") == null || !jParams.getString("DATA_HORA").isEmpty())
            params.addPairs("DATA_HORA", f.converterDateEmStringComHora(new Date()));

        if (jParams == null || !jParams.has("LOGIN_COD_FUNC") || jParams.getString("LOGIN_COD_FUNC") == null || !jParams.getString("LOGIN_COD_FUNC").isEmpty())
            params.addPairs("LOGIN_COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());

        if (jParams == null || !jParams.has("LOGIN_NOME_FUNC") || jParams.getString("LOGIN_NOME_FUNC") == null || !jParams.getString("LOGIN_NOME_FUNC").isEmpty())
            params.addPairs("LOGIN_NOME_FUNC", Global.getGlobal().getUsuario().getNOME_FUNC());

        if (jParams == null || !jParams.has("LOGIN_APELIDO") || jParams.getString("LOGIN_APELIDO") == null || !jParams.getString("LOGIN_APELIDO").isEmpty())
            params.addPairs("LOGIN_APELIDO", Global.getGlobal().getUsuario().getAPELIDO());

        if (jParams == null || !jParams.has("LOGIN_COD_EMP") || jParams.getString("LOGIN_COD_EMP") == null || !jParams.getString("LOGIN_COD_EMP").isEmpty())
            params.addPairs("LOGIN_COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());

        if (jParams == null || !jParams.has("LOGIN_NOME_ABREV") || jParams.getString("LOGIN_NOME_ABREV") == null || !jParams.getString("LOGIN_NOME_ABREV").isEmpty())
            params.addPairs("LOGIN_NOME_ABREV", Global.getGlobal().getEmpresa().getFANTASIA());

        // The stock location is read from Global here, so it must be set even for labels that have
        // nothing to do with a location.
        if (jParams == null || !jParams.has("LOGIN_ID_LOCAL_ESTOQUE") || jParams.getString("LOGIN_ID_LOCAL_ESTOQUE") == null || !jParams.getString("LOGIN_ID_LOCAL_ESTOQUE").isEmpty())
            params.addPairs("LOGIN_ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());

        if (jParams == null || !jParams.has("LOGIN_LOCAL_DESC") || jParams.getString("LOGIN_LOCAL_DESC") == null || !jParams.getString("LOGIN_LOCAL_DESC").isEmpty())
            params.addPairs("LOGIN_LOCAL_DESC", Global.getGlobal().getLocalEstoque().getDESCRICAO());

        return params;
    }

}
