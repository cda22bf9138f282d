/*
 * Adapts Viagem2 trips to the existing Viagem trip list by copying the six displayed fields into
 * new Viagem objects before handing them to the parent adapter. Later changes to the Viagem2 list
 * or its objects do not reach the rows.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.View;

import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.beans.Viagem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip list of ItemListAdapterViagens for the Viagem2 trips: each row shows the same six
 * fields, so the trips are handed to it as Viagem with those fields. The list is read once, at
 * construction.
 */
public class ItemListAdapterViagens2 extends ItemListAdapterViagens {

  public ItemListAdapterViagens2(Context c, List<Viagem2> it, View.OnClickListener oClick) {
    // The conversion is static because it must run before the superclass constructor.
    super(c, paraViagens(it), oClick);
  }

  private static List<Viagem> paraViagens(List<Viagem2> viagens2) {
    List<Viagem> viagens = new ArrayList<>();
    for (Viagem2 viagem2 : viagens2) {
      // Fields other than the six copied below keep a new Viagem's defaults.
      Viagem viagem = new Viagem();
      viagem.setCOD_VIAGEM(viagem2.getCOD_VIAGEM());
      viagem.setDESTINO(viagem2.getDESTINO());
      viagem.setPLACA_VEI(viagem2.getPLACA_VEI());
      viagem.setDT_SAIDA(viagem2.getDT_SAIDA());
      viagem.setDT_CHEGADA(viagem2.getDT_CHEGADA());
      viagem.setSit_atual(viagem2.getSit_atual());
      viagens.add(viagem);
    }
    return viagens;
  }
}
