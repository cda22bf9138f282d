/*
 * Shows Viagem2Sobra records in a RecyclerView, one row per record with its UUID, product
 * description, surplus quantity, and the employee code and nickname, and lets the user pick one
 * row. The selection is a position kept in index, which starts at -1 for none. Tapping a row
 * stores its position and rebinds all rows, so only the new row is painted blue_babe. The tap is
 * then forwarded to the optional listener.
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
import br.com.dravotec.wms2.beans.Viagem2Sobra;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterRetornoViagem2Sobras extends RecyclerView.Adapter<ItemListAdapterRetornoViagem2Sobras.ViewHolder> {

    private Context context;
    /**
     * Held by reference and indexed by position, so it must not be null.
     */
    private ArrayList<Viagem2Sobra> itens;
    private View.OnClickListener onClickListener;

    public ItemListAdapterRetornoViagem2Sobras(Context context, ArrayList<Viagem2Sobra> itens, View.OnClickListener onClickListener)
    {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    /**
     * Position of the highlighted row, or -1 until the first tap; because it is a position rather
     * than an id, it highlights whatever item later sits at that position.
     */
    private int index = -1;
    ViewHolder holder;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_retorno_viagem2_sobras, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        Viagem2Sobra item = itens.get(i);

        if (item != null) {
            holder.tvUuid.setText(item.getUUID());
            holder.tvDescProduto.setText(item.getProduto().getDescProd());
            // This overload receives the whole product rather than separate conversion and unit
            // fields.
            holder.tvSobra.setText( f.formataTextoQtdProduto(item.getQTD_SOBRA(), item.getProduto()));
            holder.tvCad.setText(item.getCOD_FUNC() + " " + item.getAPELIDO());
            // Destaca a linha selecionada.
            holder.layout.setBackgroundColor(index == i ? UIHelper.loadColor(context, R.color.blue_babe) : UIHelper.loadColor(context,R.color.transparent));
            // The lambda captures the position i of this bind. Tapping row 2 sets index to 2, and
            // notifyDataSetChanged rebinds every row, so row 2 turns blue_babe and the previously
            // highlighted row goes back to transparent. The caller's listener then runs with the
            // row view, and is skipped when it is null.
            holder.layout.setOnClickListener( view -> {

                this.index = i;
                notifyDataSetChanged();
                if (onClickListener != null)
                    onClickListener.onClick(view);


            });
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView tvUuid;
        TextView tvDescProduto;
        TextView tvSobra;
        TextView tvCad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            tvUuid = itemView.findViewById(R.id.tv_item_list_retorno_viagem2_sobras_uuid);
            tvDescProduto = itemView.findViewById(R.id.tv_item_list_retorno_viagem2_sobras_nome);
            tvSobra = itemView.findViewById(R.id.tv_item_list_retorno_viagem2_sobras_qtd);
            tvCad = itemView.findViewById(R.id.tv_item_list_retorno_viagem2_sobras_cad);
        }
    }
}
