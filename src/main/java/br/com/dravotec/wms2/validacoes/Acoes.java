/*
 * Both checks are chained through continuar: it runs directly, becomes the Sim action of a
 * confirmation from f, or is dropped. The overhead check builds its JSON filter from the product,
 * the stock location held in Global and the expiry, and decides only when
 * JsonDatasExistentes.OnResult answers; the minimum-days check decides at once.
 */
package br.com.dravotec.wms2.validacoes;

import android.app.Activity;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.comunicacao.JsonDatasExistentes;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Checks shared by the addressing, replenishment and receiving screens. Each runs continuar only
 * when the check passes or the user accepts; a refusal or a failure ends the flow.
 */
public class Acoes {

    /**
     * Asks the server whether the overhead stock ("A" sections) of this location holds the product
     * with an earlier expiry than venc (null venc asks about "indeterminado"). If it does, the
     * setting DESCE_PICK_VALDDE_MENOR_AER "n" blocks, otherwise the user confirms. Same query as
     * the descend of PaginaListaEstoqueAereo. codSec is the section the flow works on; the query
     * does not filter on it.
     */
    public static void validaProdutoExistenciaMenorValidadeNoAereo(Activity activity, String codProd, String codSec, LocalDate venc, Runnable continuar) {
        TJSONObject json = new TJSONObject();
        json.addPairs("COD_PROD", codProd);
        json.addPairs("TIPO_SECAO", "A");
        json.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
        if (venc == null) {
            json.addPairs("DATA_MENOR_QUE", "indeterminado");
        } else {
            // LocalDate.toDate gives local midnight, so the text sent is the day followed by
            // 00:00:00 in the dd/MM/yyyy HH:mm:ss format of converterDateEmStringComHora.
            json.addPairs("DATA_MENOR_QUE", f.converterDateEmStringComHora(venc.toDate()));
        }
        new JsonDatasExistentes(activity, json, new JsonDatasExistentes.OnResult() {
            @Override
            public void onSuccess(TJSONArray datas) {
                // Any returned row counts as an earlier expiry; the dates in the answer are not
                // read.
                if (datas.size() > 0) {
                    // Only the exact lowercase "n" blocks; the blocking alert has no callback, so
                    // continuar never runs.
                    if (Global.getGlobal().getConfiguracao().getDESCE_PICK_VALDDE_MENOR_AER().equals("n")) {
                        f.exibeAlertaObrigatorio(activity, "Existem produtos com vencimento mais próximo no estoque aéreo");
                        return;
                    }
                    // Cancelar is given null, so refusing just closes the dialog and the flow
                    // stops there.
                    f.exibeAlertaConfirmacao(
                            activity,
                            "Existem produtos com vencimento mais próximo no estoque aéreo. Deseja continuar assim mesmo?",
                            continuar,
                            null,
                            "Sim",
                            "Cancelar");
                } else {
                    continuar.run();
                }
            }

            @Override
            public void onFail(String erro) {
                // A failed query only warns; continuar does not run.
                f.exibeAlerta(activity, "Falha ao buscar datas existentes");
            }
        });
    }

    /**
     * When venc is fewer than diasMinRecebimento days from today, the user must accept the date;
     * otherwise (also with no expiry or no minimum) the flow goes on.
     */
    public static void validaProdutoDiasMinimosVencimento(Activity activity, String codProd, int diasMinRecebimento, LocalDate venc, Runnable continuar) {
        if (venc != null && diasMinRecebimento > 0) {
            // Whole days from today; a past expiry is negative. An expiry five days ahead with a
            // 30-day minimum gives 5 < 30, so the user is asked.
            int dias = Days.daysBetween(LocalDate.now(), venc).getDays();
            if (dias < diasMinRecebimento) {
                f.exibeAlertaConfirmacao(
                        activity,
                        "O produto " + codProd + " vence em " + dias + " dia(s), menos que o mínimo de " + diasMinRecebimento + " dias para recebimento. Deseja continuar assim mesmo?",
                        continuar,
                        null,
                        "Sim",
                        "Cancelar");
                // The return keeps continuar out of this path; from here it runs only if the user
                // picks Sim.
                return;
            }
        }
        continuar.run();
    }
}
