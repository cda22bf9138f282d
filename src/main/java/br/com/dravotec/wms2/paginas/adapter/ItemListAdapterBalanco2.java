/*
 * Binds a list of Balanco2 records into item_list_balanco rows showing id, note, generation date
 * and counted/recounted flags, plus the company name when Empresa.isZEROECIA() holds. One selected
 * position is kept in index. Tapping a row stores its position and rebinds every row so
 * backgrounds are recomputed, then passes the tap to the listener given in the constructor. A
 * row's background is blue when selected, grey when counted and transparent otherwise.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterBalanco2 extends RecyclerView.Adapter<ItemListAdapterBalanco2.ViewHolder> {
    private List<Balanco2> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * -1 means no row is selected; positions start at 0, so no row matches until the first tap.
     */
    private int index = -1;
    ViewHolder holder;

    public ItemListAdapterBalanco2(Context context, List<Balanco2> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_balanco, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Balanco2 item = itens.get(position);
        if (itens!=null) {
            holder.id_balanco.setText(item.getID_BALANCO_CAB() + "");
            holder.descricao.setText(item.getOBS());
            // Only the exact flag "S" shows "Sim"; any other value leaves the text empty. The flag
            // must not be null, since equals is called on it.
            holder.contado.setText(item.getCONTADO().equals("S") ? "Sim": "");
            holder.recontado.setText(item.getRECONTADO().equals("S")? "Sim":"");
            // These views are only ever made visible here, never hidden, so when the check is
            // false they keep whatever visibility they already had.
            if (Empresa.isZEROECIA()) {
                holder.empresa.setText(item.getNOME_EMP());
                holder.empresaLabel.setVisibility(View.VISIBLE);
                holder.empresa.setVisibility(View.VISIBLE);
            }
            if (item.getDATA_GERACAO()!=null) {
                holder.data.setText(f.converterDateEmStringSemHora(item.getDATA_GERACAO()));
            } else {
                holder.data.setText("");
            }

            //DEFINIR COR
            if (index == position) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.blue_babe));
            } else if (item.getCONTADO().equals("S")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.battleship_grey2));
            } else {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.transparent));
            }

            //click
            holder.layout.setOnClickListener(view -> {
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(view);
            });

        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
	public long getItemId(int position) {
        return position;
	}

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView id_balanco;
        TextView descricao;
        TextView data;
        TextView contado;
        TextView recontado;
        TextView empresa;
        TextView empresaLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            layout   		 = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);

            id_balanco   = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_id_balanco);
            descricao 	 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_descricao);
            data 	 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_data);
            contado    = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_contagem);
            recontado = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_recontagem);
            empresa  = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_empresa);
            empresaLabel  = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_empresa_label);
            
        }

    }
}
