/*
 * Shows the items of a quote (orçamento) in a list for checking during separation. The row layout
 * comes from a company setting when each row view is created. Each row shows product data and one
 * quantity chosen by `situacaoExibicao`: checked, shortage or pending. The section line is shown
 * or hidden by another company setting. The background shows the item's state (removed from the
 * quote, partly completed, or normal). It gets a black border when its identifier matches
 * `identificadorItemSelecionado`, which the caller sets before notifying the adapter.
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
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaOrcamentoItens extends RecyclerView.Adapter<ItemListAdapterConferenciaOrcamentoItens.ViewHolder> {

    ViewHolder holder;
    private List<OrcamentoItem> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    private String identificadorItemSelecionado = null;
    /**
     * Must be non-null, since binding calls equals on it; the match is exact, so "F" or "s" fall
     * into the pending branch.
     */
    private String situacaoExibicao; // S = Separado, F2 = Falta, demais = Pendente

    public ItemListAdapterConferenciaOrcamentoItens(Context context, List<OrcamentoItem> itens, String situacaoExibicao, View.OnClickListener onClickListener){

        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {return identificadorItemSelecionado;}
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {this.identificadorItemSelecionado = identificadorItemSelecionado;}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The setting is read only when a row view is created, so rows built earlier keep their
        // layout until they are recreated. Both layouts feed the same ViewHolder, so each must
        // define the ids it looks up.
        if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia_orcamentobkp, parent, false);
            return new ViewHolder(view, onClickListener);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia_orcamento, parent, false);
        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OrcamentoItem orcamentoItem = itens.get(position);
        if (itens != null) {

            holder.cod_prod.setText(orcamentoItem.getCOD_PROD());
            // Shows the quote's internal code for the item next to the product code.
            holder.codigo_orc_interno.setText(orcamentoItem.getCODIGO_ORC_INTERNO());
            holder.descricao.setText(orcamentoItem.getProduto().getDescProd());
            holder.codigo.setText(orcamentoItem.getCOD_PROD());
            holder.secao_desc.setText(orcamentoItem.getProduto().getSecao() != null ? orcamentoItem.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(orcamentoItem.getProduto().getEAN() + " " + orcamentoItem.getProduto().getUNIDADE());
            holder.dun14.setText(orcamentoItem.getProduto().getDUN14() + " x" + (int)orcamentoItem.getProduto().getQTD_CONV());

            if (situacaoExibicao.equals("S")) {
                // In mode S the two checked quantities are added, for example 3 checked plus 2
                // checked locally shows 5.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(orcamentoItem.getQTD_CONFERIDO() + orcamentoItem.getQTD_CONFERIDO_LOCAL(), orcamentoItem.getProduto().getQTD_CONV(), orcamentoItem.getProduto().getUNIDADE(), orcamentoItem.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            }
            else if (situacaoExibicao.equals("F2")) {
                // In mode F2 all four shortage quantities are added, for example 1 + 0 + 2 + 1
                // shows 4.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(orcamentoItem.getQTD_FALTA() + orcamentoItem.getQTD_FALTA_LOCAL() + orcamentoItem.getQTD_FALTA_CONFERENCIA() + orcamentoItem.getQTD_FALTA_CONFERENCIA_LOCAL(), orcamentoItem.getProduto().getQTD_CONV(), orcamentoItem.getProduto().getUNIDADE(), orcamentoItem.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.falta));
            }
            else {
                // Any other mode, including null-safe values such as "" or "P", shows the pending
                // quantity in the pending color.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(orcamentoItem.getQtd_pendente(), orcamentoItem.getProduto().getQTD_CONV(), orcamentoItem.getProduto().getUNIDADE(), orcamentoItem.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }

            // The section text is always filled in above; this only controls whether it takes up
            // space in the row.
            if (Global.getGlobal().getEmpresa().exibeSecaoItensConferencia())
                holder.secao_desc.setVisibility(View.VISIBLE);
            else
                holder.secao_desc.setVisibility(View.GONE);

            // Computed once and shared by the three background choices below, so each state has a
            // plain and a bordered variant.
            boolean adicionaBorda = (getIdentificadorItemSelecionado() != null) && (getIdentificadorItemSelecionado().equals(orcamentoItem.getIdentificador()));

            // The checks run in order, so an item that is both removed from the quote and partly
            // completed gets the red background.
            if (orcamentoItem.isExcluidoDaOrcamento()) {
                int idBackGround = adicionaBorda ? R.drawable.background_vermelho_muito_claro_com_borda_preta : R.drawable.background_vermelho_muito_claro;
                holder.layout.setBackground(UIHelper.loadDrawable(context, idBackGround));
            }
            else if  (orcamentoItem.isParcialmenteCompletado()) {
                int idBackGround = adicionaBorda ? R.drawable.background_battleship_grey_com_borda_preta : R.drawable.background_battleship_grey;
                holder.layout.setBackground(UIHelper.loadDrawable(context, idBackGround));
            }
            else {
                int idBackGround = adicionaBorda ? R.drawable.background_gray_light2_com_borda_preta : R.drawable.background_gray_light2;
                holder.layout.setBackground(UIHelper.loadDrawable(context, idBackGround));
            }
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the caller's list, so changes to it need a notify call
        // before they are shown.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    /**
     * Looks up the child views once per created row; the same ids are read from whichever of the
     * two layouts was inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView qtd_conferido;
        RelativeLayout layout;
        TextView descricao;
        TextView cod_prod;
        TextView codigo_orc_interno;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;

        public ViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_cod_prod);
            codigo_orc_interno = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_codigo_orc_interno);
            descricao = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_dun14);
            codigo = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_codigo);
            qtd_pendente = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_pendente);
            // Unlike the other fields, the section view uses the id ending in nome_secao.
            secao_desc = itemView.findViewById(R.id.tv_item_list_conferencia_orcamento_nome_secao);

            // The caller's listener gets the whole row view on click.
            itemView.setOnClickListener(onClickListener);
        }
    }

}
