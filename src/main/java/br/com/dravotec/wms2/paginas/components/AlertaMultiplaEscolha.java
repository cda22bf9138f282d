/*
 * Shows a multi-choice dialog over AutoCompleteItem entries and returns the checked ones through
 * onConfirm. setItens must run before show(). It builds parallel arrays of labels and checked
 * flags, and marks an item checked when a preselected item has an equal valor. show() gives both
 * arrays to the dialog and keeps the flags updated on each tap. Confirm collects the flagged items
 * in list order; if none are checked and permiteNenhumaEscolha is false, it shows an alert and
 * opens the dialog again.
 */
package br.com.dravotec.wms2.paginas.components;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class AlertaMultiplaEscolha {
    private Activity activity;
    private String titulo;
    private ArrayList<AutoCompleteItem> itens;
    private OnConfirm onConfirm;
    private CharSequence[] arrItens;
    /**
     * Index i matches itens.get(i). Taps change the flags, and the changes remain when show() is
     * called again.
     */
    private boolean[] arrSelecionados;
    private AlertDialog dialog;
    private boolean permiteNenhumaEscolha;

    public AlertaMultiplaEscolha(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitulo() {
        return titulo;
    }

    public AlertaMultiplaEscolha setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public OnConfirm getOnConfirm() {
        return onConfirm;
    }

    public AlertaMultiplaEscolha setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public ArrayList<AutoCompleteItem> getItens() {
        return itens;
    }

    public AlertaMultiplaEscolha setItens(ArrayList<AutoCompleteItem> itens, ArrayList<AutoCompleteItem> selecionados) {
        this.itens = itens;
        arrItens = new CharSequence[itens.size()];
        arrSelecionados = new boolean[itens.size()];
        for (int i = 0; i < itens.size(); i++) {
            AutoCompleteItem autoCompleteItem = itens.get(i);
            arrItens[i] = autoCompleteItem.valor;
            boolean jaAdicionado = false;
            for (AutoCompleteItem itemSel : selecionados) {
                // Matching is by equal valor text, not by object identity, so a preselected copy
                // of an item still checks it.
                if (itemSel.valor.equals(autoCompleteItem.valor)) {
                    jaAdicionado = true;
                    break;
                }
            }
            getArrSelecionados()[i] = jaAdicionado;
        }
        return this;
    }

    public boolean getPermiteNenhumaEscolha() {
        return permiteNenhumaEscolha;
    }

    public AlertaMultiplaEscolha setPermiteNenhumaEscolha(boolean permiteNenhumaEscolha) {
        this.permiteNenhumaEscolha = permiteNenhumaEscolha;
        return this;
    }

    public CharSequence[] getArrItens() {
        return arrItens;
    }

    public boolean[] getArrSelecionados() {
        return arrSelecionados;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public AlertDialog show() {
        String chaveAlerta = f.random();
        Global.getGlobal().addAlerta(chaveAlerta);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getTitulo());

        // Each tap stores its new state in the shared flags array, which Confirm reads afterwards.
        builderSingle.setMultiChoiceItems(getArrItens(), getArrSelecionados(), (dialog, which, isChecked) -> getArrSelecionados()[which] = isChecked);

        // Cancel only closes the dialog, with no callback. Flags tapped before cancelling stay in
        // arrSelecionados.
        builderSingle.setNegativeButton("Cancelar", (dialog, which) -> {
        });

        builderSingle.setPositiveButton("Confirmar", (dialog, which) -> {
            ArrayList<AutoCompleteItem> selecionados = new ArrayList<>();
            for (int i = 0; i < getArrSelecionados().length; i++) {
                if (getArrSelecionados()[i]) {
                    selecionados.add(itens.get(i));
                }
            }
            // show() is called again with the current, all-false flags. The new dialog registers
            // its own key, while this dialog's dismiss listener removes the old one.
            if (selecionados.size() == 0 && !permiteNenhumaEscolha) {
                f.exibeAlerta(getActivity(), "Selecione ao menos 1 item!");
                show();
                return;
            }
            if (getOnConfirm() != null) {
                getOnConfirm().onConfirm(selecionados);
            }
        });

        builderSingle.setOnDismissListener((dialog) -> {
            Global.getGlobal().removerAlerta(chaveAlerta);
        });
        return builderSingle.show();
    }

    public interface OnConfirm {
        public void onConfirm(ArrayList<AutoCompleteItem> selecionados);
    }
}
