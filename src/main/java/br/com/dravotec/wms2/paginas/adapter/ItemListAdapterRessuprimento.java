/*
 * Shows Ressuprimento entries as rows with product, section, picking, storage and suggested
 * quantities, plus a fill-percentage bar coloured by range. The adapter tracks the single selected
 * row itself. Tapping a row stores its position, rebinds every row so the blue highlight moves,
 * and then forwards the click to the listener given in the constructor. The quantity labels and
 * the visibility of the suggestion and the bar depend on a company flag that is checked on every
 * bind.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Ressuprimento;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterRessuprimento extends RecyclerView.Adapter<ItemListAdapterRessuprimento.ViewHolder>{
    private Context context;

    private ArrayList<Ressuprimento> ressuprimentos;

    private View.OnClickListener onClickListener;


    /**
     * Selected row position, or -1 when none is selected. It is a position rather than an entry,
     * so it points at a different entry if the list is reordered.
     */
    private int index = -1;

    public ItemListAdapterRessuprimento(Context context, ArrayList<Ressuprimento> ressuprimentos, View.OnClickListener onClickListener){
        this.context = context;
        this.ressuprimentos = ressuprimentos;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ItemListAdapterRessuprimento.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;

            // Only one layout is used, so the viewType argument is ignored.
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_ressuprimento, viewGroup, false);
            return new ViewHolder(v);

    }

    ViewHolder holder;
    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout layout;
        TextView indice;
        TextView cod_prod;
        TextView cod_sec;
        TextView id_local_estoque;
        TextView desc_prod;
        TextView desc_secao;
        TextView qtd_max;
        TextView qtd_aereo;
        TextView qtd_atual;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout)itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            indice = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_indice);
            cod_prod = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_cod_prod);
            cod_sec = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_cod_sec);
            desc_prod = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_desc_prod);
            desc_secao = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_secao);
            id_local_estoque = (TextView)itemView.findViewById(R.id.tv_item_list_ressuprimento_id_local_estoque);

            qtd_atual = itemView.findViewById(R.id.tv_item_list_ressuprimento_qtd);
            qtd_aereo = itemView.findViewById(R.id.tv_item_list_ressuprimento_qtd_aereo);

            qtd_max = itemView.findViewById(R.id.tv_item_list_ressuprimento_qtd_max);

            progressBar = itemView.findViewById(R.id.pb_item_list_ressuprimento_progresso);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ItemListAdapterRessuprimento.ViewHolder holder, int i) {
        final int position = i;
        Ressuprimento item = ressuprimentos.get(position);
        if(ressuprimentos != null){


            // The zero-based position is shown as the row's index. Concatenating with an empty
            // string makes setText take it as text.
            holder.indice.setText(""+position);
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.cod_sec.setText(item.getCOD_SEC());
            holder.id_local_estoque.setText(""+item.getID_LOCAL_ESTOQUE());
            holder.desc_prod.setText(item.getDESCRICAO());
            holder.desc_secao.setText(item.getNOME_SEC());

            // When the company flag checked here is true, the rows use longer labels and hide the
            // suggested quantity and the progress bar. Otherwise they use short labels and show
            // the suggestion.
            if(Empresa.isMATHEUZAO()) {
                holder.qtd_atual.setText("Picking(Loja): "+f.formataTextoQtdProduto(item.getQTD_PICKING(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
                f.formataTextoQtdProduto(item.getQTD_DISPONIVEL(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV());
                SpannableStringBuilder teste2 = f.formataTextoQtdProduto(item.getQTD_AEREO(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV());
                holder.qtd_aereo.setText("Arm.: "+teste2);
                holder.qtd_max.setText("Ressuprir: "+f.formataTextoQtdProduto(item.getSUGESTAO(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
                holder.qtd_max.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                holder.qtd_atual.setText("Pick.: " + f.formataTextoQtdProduto(item.getQTD_PICKING(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
                holder.qtd_aereo.setText("Arm.: " + f.formataTextoQtdProduto(item.getQTD_AEREO(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
                holder.qtd_max.setText("Ress.: " + f.formataTextoQtdProduto(item.getSUGESTAO(), item.getQTD_CONV(), item.getUNIDADE(), item.getUNID_CONV()));
                holder.qtd_max.setVisibility(View.VISIBLE);
            }

            // A storage quantity of exactly zero is shown in red and any other value in black.
            // Both cases are set because recycled rows keep their previous colour.
            if(item.getQTD_AEREO() == 0){
                holder.qtd_aereo.setTextColor(UIHelper.loadColor(context, R.color.vermelho_logo));
            }
            else{
                holder.qtd_aereo.setTextColor(UIHelper.loadColor(context, R.color.black));
            }

            // The bar gets the truncated percentage, but the colour compares the unrounded value.
            // For example, 69.5 draws 69 but is above 69, so it is green. 30.5 is yellow, and 30.0
            // or below is red.
            holder.progressBar.setProgress(item.getPERCENTUAL().intValue());
            if(item.getPERCENTUAL() > 69)
                holder.progressBar.setProgressDrawable(UIHelper.loadDrawable(context, R.drawable.progress_green));
            else if (item.getPERCENTUAL() > 30)
                holder.progressBar.setProgressDrawable(UIHelper.loadDrawable(context, R.drawable.progress_yellow));
            else
                holder.progressBar.setProgressDrawable(UIHelper.loadDrawable(context, R.drawable.progress_red));

            // Only the row whose position equals index gets the blue background, and every other
            // row is set to transparent.
            holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == position ? R.color.blue_babe : R.color.transparent)));
            // The click captures the position from this bind. notifyDataSetChanged rebinds every
            // row so that the previous highlight is cleared before the outer listener runs.
            holder.layout.setOnClickListener(v ->{
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(v);
            });
        }


    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read without a check.
        return ressuprimentos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so they change whenever the list order changes.
        return position;
    }
}
