/*
 * Lists product-selection headers used for counting. Each row shows the id and note, who
 * registered it and when, and a status word and color taken from SITUACAO. The adapter keeps the
 * chosen row itself in `index`. A click on a row stores its position, redraws the whole list so
 * only that row is highlighted, and then passes the click to the caller's listener.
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
import br.com.dravotec.wms2.beans.SelecaoProdCab;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterContagemProdCabs extends RecyclerView.Adapter<ItemListAdapterContagemProdCabs.ViewHolder> {

    ViewHolder holder;
    private List<SelecaoProdCab> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Position of the highlighted row, -1 for none; it holds a position, not an item, so after the
     * list changes it points at whatever item now sits there.
     */
    private int index = -1;

    public ItemListAdapterContagemProdCabs(Context context, List<SelecaoProdCab> itens, View.OnClickListener onClickListener){
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_selecao_prod_cab, parent, false);
        // No listener is given here because the click handler is set on the row layout in
        // onBindViewHolder.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SelecaoProdCab selecaoProdCab = itens.get(position);
        if (itens != null) {

            // Adding "" turns the numeric id into text.
            holder.id_selecao_prod_cab.setText(selecaoProdCab.getID_SELECAO_PROD_CAB() + "");
            holder.obs.setText(selecaoProdCab.getID_SELECAO_PROD_CAB() + " - " + selecaoProdCab.getOBS());

            // The date is formatted as dd/MM/yyyy HH:mm, and the two spaces after "às" appear as
            // written.
            String cadastro = "Cad. por: " + selecaoProdCab.getNOME_FUNC() + " às  " + f.converterDateEmString(selecaoProdCab.getDATA_CADASTRO(), "dd/MM/yyyy HH:mm");
            holder.cadastro.setText(cadastro);

            // "2" shows FINALIZADO and "0" shows CANCELADO; any other value shows ANDAMENTO, but
            // SITUACAO must be non-null because equals is called on it.
            if (selecaoProdCab.getSITUACAO().equals("2")) {
                holder.situacao.setText("FINALIZADO");
                holder.situacao.setTextColor(UIHelper.loadColor(context, R.color.green_dark));
            }
            else if (selecaoProdCab.getSITUACAO().equals("0")) {
                holder.situacao.setText("CANCELADO");
                holder.situacao.setTextColor(UIHelper.loadColor(context, R.color.vermelho_logo));
            }
            else {
                holder.situacao.setText("ANDAMENTO");
                holder.situacao.setTextColor(UIHelper.loadColor(context, R.color.blue_dark));
            }

            // Both branches set a color, so a recycled row does not keep the highlight of its
            // earlier item.
            if(index == position){
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.blue_babe));
            }else{
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.transparent));
            }

            // The handler is replaced on each bind and uses the position captured at that bind.
            // The index is stored and the list redrawn before the caller's listener runs, so the
            // listener must be non-null.
            holder.layout.setOnClickListener(v -> {
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(v);

            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the caller's list.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView id_selecao_prod_cab;
        TextView obs;
        TextView situacao;
        TextView cadastro;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            id_selecao_prod_cab = itemView.findViewById(R.id.tv_item_list_selecao_prod_cab_id_selecao_prod_cab);
            obs = itemView.findViewById(R.id.tv_item_list_selecao_prod_cab_obs);
            situacao = itemView.findViewById(R.id.tv_item_list_selecao_prod_cab_situacao);
            cadastro = itemView.findViewById(R.id.tv_item_list_selecao_prod_cab_cadastro);

        }
    }

}
