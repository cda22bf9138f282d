/*
 * Decides whether the logged-in user may perform a named action, as a boolean that can also show
 * an alert, or as an int. Each public entry point reads the user code from Global and defers to
 * verifica. verifica tries these in order: one code that passes everything, the answer stored on
 * the current Empresa, hard-coded code lists for specific companies, and a final default rule.
 * Permissions are named by the PM_ constants, and a string that no earlier step answers ends at
 * the default rule.
 */
package br.com.dravotec.wms2.validacoes;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;

public class GerenciadorPermissoes {

    /**
     * The string value, not the constant name, is what reaches Empresa.checaPermissaoUsuario and
     * the comparisons in verifica.
     */
    public static final String PM_INFORMAR_ERRO = "INFORMAR_ERRO";

    public static final String PM_ENDERECAMENTO = "ENDERECAMENTO";
    public static final String PM_REENDERECAMENTO = "REENDERECAMENTO";
    public static final String PM_MUDAR_PICKING = "MUDAR_PICKING";
    public static final String PM_ESTOQUE_ARMAZENADO = "ESTOQUE_ARMAZENADO";
    public static final String PM_EST_ARM_BTN_MOVER = "EST_ARM_BTN_MOVER";
    public static final String PM_EST_ARM_BTN_REMOVER = "EST_ARM_BTN_REMOVER";
    public static final String PM_EST_ARM_BTN_ALT = "EST_ARM_BTN_ALT";
    public static final String PM_EST_ARM_BTN_ALT_QTD = "EST_ARM_BTN_ALT_QTD";
    public static final String PM_EST_ARM_BTN_ALT_VENC = "EST_ARM_BTN_ALT_VENC";
    public static final String PM_EST_ARM_BTN_IMPRIMIR = "EST_ARM_BTN_IMPRIMIR";
    public static final String PM_EST_ARM_BTN_NOVO = "EST_ARM_BTN_NOVO";
    public static final String PM_EST_ARM_BTN_DESCER = "EST_ARM_BTN_DESCER";
    public static final String PM_EDITAR_PRODUTO_CONSULTA_PRODUTO = "EDITAR_PRODUTO_CONSULTA_PRODUTO";
    public static final String PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA = "EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA";
    public static final String PM_MUDAR_PICKING_CONSULTA_PRODUTO = "MUDAR_PICKING_CONSULTA_PRODUTO";
    public static final String PM_PALLETIZACAO_ALTERA_QTD = "PALLETIZACAO_ALTERA_QTD";
    public static final String PM_PALLETIZACAO_ALTERA_VENC = "PALLETIZACAO_ALTERA_VENC";
    public static final String PM_LOTE_ENTRADA = "LOTE_ENTRADA";
    public static final String PM_LOTE_SAIDA = "LOTE_SAIDA";
    public static final String PM_ATIVAR_DESATIVAR_VALIDACAO_FORN = "ATIVAR_DESATIVAR_VALIDACAO_FORN";
    public static final String PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC = "ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC";
    public static final String PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC = "ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC";
    public static final String PM_SEPARACAO_FALTA = "SEPARACAO_FALTA";
    public static final String PM_RESSUPRIMENTO = "RESSUPRIMENTO";
    public static final String PM_CONSULTA_PROD_BLOQUEAR = "CONSULTA_PROD_BLOQUEAR";
    public static final String PM_SEPARACAO_SEP = "SEPARACAO_SEP";
    public static final String PM_SEPARACAO_CONF = "SEPARACAO_CONF";
    public static final String PM_REPOSICAO = "REPOSICAO";
    public static final String PM_REPOSICAO_DELETAR = "REPOSICAO_DELETAR";
    public static final String PM_BALANCO_RAPIDO = "BALANCO_RAPIDO";

    /**
     * Shorthand for checks that should always alert on denial.
     */
    public static boolean can(final String permissao) {
        return can(permissao, true);
    }

    /**
     * Needs Global to hold a logged-in user, since its code is read before any check; when allowed
     * it returns true without touching the UI.
     */
    public static boolean can(final String permissao, final boolean mostrarAlerta) {
        // Verifica a permissao e envia um alerta para o usuario informando que ele nao tem permissionamento caso o mesmo possa mostrar o alerta
        if (verifica(permissao, Global.getGlobal().getUsuario().getCOD_FUNC()))
            return true;

        // The alert goes through f.exibeAlerta with the application context, so callers do not
        // have to supply an Activity.
        if (mostrarAlerta)
            f.exibeAlerta(App.getInstance().getApplicationContext(), "Você não tem permissão para executar esta ação!");

        return false;
    }

    /**
     * Same decision as can, but it never alerts; it returns 0 when allowed and 8 when denied.
     */
    public static int canVis(final String permissao) {
        return verifica(permissao, Global.getGlobal().getUsuario().getCOD_FUNC()) ? 0 : 8;
    }

    /**
     * Order matters: the first rule that gives an answer wins, and later rules are consulted only
     * when the earlier ones gave none.
     */
    private static boolean verifica(final String permissao, final String codFunc) {
        // The code "000" is granted every permission before the company is consulted.
        if (codFunc.equals("000"))
            return true;

        // With no current Empresa the stored rules are skipped, and only the hard-coded lists and
        // the default rule apply.
        if (Global.getGlobal().getEmpresa() != null) {
            final String resposta = Global.getGlobal().getEmpresa().checaPermissaoUsuario(permissao, codFunc);

            // Only "S" and "N" are decisive; any other reply falls through to the company lists
            // and the default rule.
            if (resposta.equals("S"))
                return true;

            if (resposta.equals("N"))
                return false;
        }

        // Each company block returns only for the permissions it names, giving the result of f.in
        // on the user code against a fixed set of codes. A permission the block does not name
        // falls through to the next block and then to the default rule.
        if (Empresa.isCENTAURO_VC() || Empresa.isCENTAURO_SUL()) {
            if (f.in(permissao, PM_MUDAR_PICKING, PM_REENDERECAMENTO, PM_LOTE_ENTRADA, PM_LOTE_SAIDA, PM_RESSUPRIMENTO))
                return f.in(codFunc, "292", "221", "269", "326", "257", "137", "410", "412");
            else if (f.in(permissao, PM_MUDAR_PICKING_CONSULTA_PRODUTO))
                return f.in(codFunc, "221", "257", "292", "326", "410", "412");
            else if (permissao.equals(PM_ESTOQUE_ARMAZENADO))
                return f.in(codFunc, "292", "246", "204", "242", "221", "269", "326", "257", "137", "331", "054", "060", "410", "412");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_FORN))
                return f.in(codFunc, "221", "292", "257", "326", "054");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC))
                return f.in(codFunc, "221", "292", "257", "326", "054");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC))
                return f.in(codFunc, "221", "292", "257", "326", "054");
            else if (permissao.equals(PM_SEPARACAO_FALTA))
                return f.in(codFunc, "221", "292", "257", "326", "054");
        }

        if (Empresa.isARMAZEMDOSCOSMETICOS()) {
            if (permissao.equals(PM_EDITAR_PRODUTO_CONSULTA_PRODUTO))
                return f.in(codFunc, "139", "142", "178", "233", "148");
            else if (permissao.equals(PM_ENDERECAMENTO))
                return f.in(codFunc, "142", "325", "331", "347", "397");
        }

        if (Empresa.isARAGAO()) {
            if (permissao.equals(PM_EDITAR_PRODUTO_CONSULTA_PRODUTO))
                return f.in(codFunc, "001", "002", "003", "004");
        }

        // In this block PM_INFORMAR_ERRO returns true for every user, while the other named
        // permissions go by the code list.
        if (Empresa.isMONGOIOS()) {
            if (f.in(permissao, PM_LOTE_ENTRADA, PM_LOTE_SAIDA))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_FORN))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_PALLETIZACAO_ALTERA_VENC))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_PALLETIZACAO_ALTERA_QTD))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_EDITAR_PRODUTO_CONSULTA_PRODUTO))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA))
                return f.in(codFunc, "403", "513", "501", "527");
            else if (permissao.equals(PM_SEPARACAO_CONF))
                return f.in(codFunc, "501", "513", "403", "165", "465", "527");
            else if (permissao.equals(PM_INFORMAR_ERRO))
                return true;
        }

        // The return here is final for PM_REPOSICAO_DELETAR under this company, so the default
        // rule is never reached for it.
        if(Empresa.isMATHEUZAO()){
            if(permissao.equals(PM_REPOSICAO_DELETAR))
                return f.in(codFunc, "023", "079", "084", "085", "086");
        }

        // Default once nothing above has decided: the answer is the negation of f.in over these
        // eight names. A new PM_ constant's default treatment therefore depends on whether it is
        // listed here.
        if (!f.in(permissao,
                PM_EDITAR_PRODUTO_CONSULTA_PRODUTO,
                PM_ATIVAR_DESATIVAR_VALIDACAO_FORN,
                PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC,
                PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC,
                PM_MUDAR_PICKING_CONSULTA_PRODUTO,
                PM_CONSULTA_PROD_BLOQUEAR,
                PM_REPOSICAO_DELETAR,
                PM_BALANCO_RAPIDO)
        )
            return true;

        return false;
    }

}
