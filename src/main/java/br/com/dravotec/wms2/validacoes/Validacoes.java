/*
 * Both extras read the company from Global: montaOrdenacaoRuas builds an SQL fragment for the
 * caller to place in its ORDER BY, and exibeAlertaSenha shows a password dialog through
 * f.createDialog and answers through two callbacks.
 */
package br.com.dravotec.wms2.validacoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import br.com.dravotec.wms2.beans.Global;

/**
 * Mesmas funções de f, chamadas por este nome, e mais a ordem das ruas e a senha de liberação.
 */
public class Validacoes extends f {

    /**
     * Expressão de ORDER BY que põe as ruas de coluna na sequência da empresa (SEQUENCIA_RUAS,
     * ruas separadas por vírgula ou ponto e vírgula); as demais ruas vêm depois. Sem sequência,
     * '', uma constante que não muda a ordem.
     */
    public static String montaOrdenacaoRuas(String coluna) {
        String sequencia = Global.getGlobal().getEmpresa() != null ? Global.getGlobal().getEmpresa().getSEQUENCIA_RUAS() : "";
        StringBuilder sql = new StringBuilder();
        int ordem = 0;
        // Comma and semicolon both split, and empty pieces such as those from ",," are skipped
        // without taking a position, so positions run 1, 2, 3 with no gaps.
        for (String rua : sequencia.split("[,;]")) {
            if (rua.trim().isEmpty()) {
                continue;
            }
            ordem++;
            sql.append(" WHEN ").append(adicionarAspasSimples(rua.trim())).append(" THEN ").append(ordem);
        }
        if (ordem == 0) {
            return "''";
        }
        // With coluna "RUA" and sequence "B; A" this gives CASE RUA WHEN 'B' THEN 1 WHEN 'A' THEN
        // 2 ELSE 3 END, so unlisted streets sort after both.
        return "CASE " + coluna + sql + " ELSE " + (ordem + 1) + " END";
    }

    /**
     * Pede a senha de liberação da empresa (Empresa.senhaLiberacao()). Senha certa fecha o pedido
     * e roda aoLiberar (pode ser null); senha errada ou Cancelar rodam aoRecusar.
     */
    public static void exibeAlertaSenha(Activity activity, final Runnable aoLiberar, final Runnable aoRecusar) {
        final EditText etSenha = new EditText(activity);
        etSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etSenha.setSingleLine(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Senha de liberação");
        builder.setMessage("Digite a senha para acessar as configurações:");
        builder.setView(etSenha);
        // Not cancelable, so only the two buttons close it and one of the callbacks always
        // decides.
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            // The typed text is compared as is, with no trimming; either button also closes the
            // dialog.
            if (etSenha.getText().toString().equals(Global.getGlobal().getEmpresa().senhaLiberacao())) {
                if (aoLiberar != null) {
                    aoLiberar.run();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "Senha incorreta!", Toast.LENGTH_SHORT).show();
                if (aoRecusar != null) {
                    aoRecusar.run();
                }
            }
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            if (aoRecusar != null) {
                aoRecusar.run();
            }
        });
        createDialog(builder).show();
        etSenha.requestFocus();
    }
}
