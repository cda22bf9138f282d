/*
 * Lists ReposicaoCab headers in item_list_reposicao_cab rows with the id and description, the
 * total weight and a coloured status badge, and highlights the row last tapped. A tap stores the
 * row position in index and calls notifyDataSetChanged so that every row is rebound. The tap is
 * then forwarded to the constructor's listener along with the tapped view. getReposicaoById looks
 * a header up by id in the same list the rows are drawn from.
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
import br.com.dravotec.wms2.beans.ReposicaoCab;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterReposicaoCabs extends RecyclerView.Adapter<ItemListAdapterReposicaoCabs.ViewHolder> {

    /**
     * Position of the highlighted row; -1 highlights none, since no position equals it.
     */
    private int index = -1;
    private Context context;
    private List<ReposicaoCab> itens;
    /**
     * Called with no null check on every row tap, so it must be non-null.
     */
    private View.OnClickListener onClickListener;
    ViewHolder holder;

    public ItemListAdapterReposicaoCabs(Context context, List<ReposicaoCab> itens,View.OnClickListener onClickListener){
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_reposicao_cab, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ReposicaoCab item = itens.get(position);
        if(itens != null) {
            // The "" prefix makes the numeric id into text instead of a resource id for setText.
            holder.id_reposicao_cab.setText(""+item.getID_REPOSICAO_CAB());
            holder.obs.setText(item.getID_REPOSICAO_CAB()+" - "+item.getDESCRICAO());
            holder.cadastro.setText("Peso Total: "+f.formatoMoedaSemChifrao(item.getPESO_TOTAL())+"kg");
            // STATUS "2" shows a grey "Aguardando liberação do itens" badge and "1" shows a green
            // "Em separação" badge. Any other value, such as "0", shows a blue "Em lançamento"
            // badge. STATUS must be non-null because equals is called on it.
            if(item.getSTATUS().equals("2")){
                holder.situacao.setText("Aguardando liberação do itens");
                holder.situacao.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_gray_dark_arredondado));
            } else if (item.getSTATUS().equals("1")) {
                holder.situacao.setText("Em separação");
                holder.situacao.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_green_dark_arredondado));
            } else {
                holder.situacao.setText("Em lançamento");
                holder.situacao.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_blue_dark_arredondado));
            }
            // Both branches set a colour because holders are recycled; a reused row would
            // otherwise keep the highlight from the last entry it showed.
            if(index == position) holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.blue_babe));
            else holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.transparent));
            holder.layout.setOnClickListener(v->{
                index = position;
                // Rebinding every row clears the old highlight and paints the new one, since each
                // bind compares its position with index.
                notifyDataSetChanged();
                this.onClickListener.onClick(v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.itens.size();
    }

    /**
     * Linear scan that returns the first header whose ID_REPOSICAO_CAB equals id, or null when
     * none matches; for example, id 7 absent from the list gives null.
     */
    public ReposicaoCab getReposicaoById(int id){
        for(ReposicaoCab obj : this.itens){
            if(obj.getID_REPOSICAO_CAB() == id){
                return obj;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView id_reposicao_cab, obs, situacao, cadastro;
        RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            id_reposicao_cab = itemView.findViewById(R.id.tv_item_list_reposicao_cab_id_reposicao_cab);
            obs = itemView.findViewById(R.id.tv_item_list_reposicao_cab_obs);
            situacao = itemView.findViewById(R.id.tv_item_list_reposicao_cab_situacao);
            cadastro = itemView.findViewById(R.id.tv_item_list_reposicao_cab_cadastro);
        }
    }
}
