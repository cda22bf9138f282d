/*
 * Binds Viagem records to RecyclerView rows that show trip code, destination, vehicle plate, and
 * departure and arrival dates, colored by the trip's current situation. Tapping a row records its
 * position as selected, rebinds the whole list so the highlight moves, and then forwards the tap
 * to the caller's listener.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterViagens extends RecyclerView.Adapter<ItemListAdapterViagens.ViewHolder> {

  private Context context;
  private List<Viagem> itens;
  private View.OnClickListener onClickListener;
  ItemListAdapterViagens.ViewHolder holder;
  private List<RelativeLayout> relativeLayoutList = new ArrayList<>();

  /**
   * The list is kept by reference; the click listener is called on every tap, so it must not be
   * null.
   */
  public ItemListAdapterViagens(Context c, List<Viagem> it, View.OnClickListener oClick){
    context=c;
    itens=it;
    onClickListener = oClick;
  }

  @NonNull
  @Override
  public ItemListAdapterViagens.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_viagens, parent, false));
  }

  /**
   * Position of the last tapped row; it starts at -1, so no row is highlighted until the first
   * tap.
   */
  private int index = -1;
  @Override
  public void onBindViewHolder(@NonNull ItemListAdapterViagens.ViewHolder holder, int i) {
    Viagem item = itens.get(i);

    if(itens != null){
      holder.cod_viagem.setText(item.getCOD_VIAGEM());
      holder.descricao.setText(item.getDESTINO());
      holder.veiculo.setText(item.getPLACA_VEI());
      // Dates that fail validation clear the field.
      if (f.isValidDate(item.getDT_SAIDA())) {
        holder.saida.setText(f.converterDateEmStringSemHora(item.getDT_SAIDA()));
      } else {
        holder.saida.setText("");
      }
      if (f.isValidDate(item.getDT_CHEGADA())) {
        holder.chegada.setText(f.converterDateEmStringSemHora(item.getDT_CHEGADA()));
      } else {
        holder.chegada.setText("");
      }
      // The tapped row's highlight takes precedence over the situation colors. Otherwise "F", "I"
      // and "R" each pick a color, and a null or any other value leaves the row transparent. Every
      // branch sets a color because recycled holders keep the previous background.
      if (index == i)
        holder.layout.setBackgroundColor(UIHelper.loadColor(context,((index==i)?R.color.blue_babe:R.color.transparent)));
      else if (item.getSit_atual() != null && item.getSit_atual().equals("F"))
        holder.layout.setBackgroundColor(UIHelper.loadColor(context,R.color.green_light2));
      else if (item.getSit_atual() != null && item.getSit_atual().equals("I"))
        holder.layout.setBackgroundColor(UIHelper.loadColor(context,R.color.battleship_grey2));
      else if (item.getSit_atual() != null && item.getSit_atual().equals("R"))
        holder.layout.setBackgroundColor(UIHelper.loadColor(context,R.color.vermelho_muito_claro));
      else
        holder.layout.setBackgroundColor(UIHelper.loadColor(context,R.color.transparent));
      // The lambda captures the position it was bound with. notifyDataSetChanged rebinds the rows,
      // which moves the highlight and refreshes each row's captured position. The caller's
      // listener then receives the tapped row view.
      holder.layout.setOnClickListener(view -> {
        index = i;
        notifyDataSetChanged();
        onClickListener.onClick(view);
      });
    }
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public int getItemCount() {
    return itens.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout layout;
    TextView cod_viagem, descricao, saida, chegada, veiculo;

    public ViewHolder(View v) {
      super(v);
      layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
      cod_viagem = v.findViewById(R.id.tv_item_list_viagem_cod_viagem);
      descricao = v.findViewById(R.id.tv_item_list_viagem_descricao);
      saida = v.findViewById(R.id.tv_item_list_viagem_saida);
      chegada = v.findViewById(R.id.tv_item_list_viagem_chegada);
      veiculo = v.findViewById(R.id.tv_item_list_viagem_veiculo);
    }
  }
}
