/*
 * Renders OrcamentoRetornoItem rows, each showing product codes, description, section, EAN with
 * unit, DUN14 with its conversion factor, expiry date and one quantity chosen by the
 * situacaoExibicao mode. Selection here is keyed by the item's identificador string rather than by
 * position. The caller sets that string through setIdentificadorItemSelecionado, and
 * onBindViewHolder gives a black-bordered background to the row whose identifier matches. The
 * adapter never changes the selection itself. The click listener is attached to each whole row in
 * the ViewHolder constructor, so the caller handles taps and must refresh the adapter after
 * changing the selection.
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
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterOrcamentoRetornoItens extends RecyclerView.Adapter<ItemListAdapterOrcamentoRetornoItens.ViewHolder> {

    private List<OrcamentoRetornoItem> itens;
    private Context context;
    /**
     * Mode code read on every bind. "C", "A" and "F" choose which quantity is shown, and any other
     * value shows "0". It must not be null, because equals is called on it.
     */
    private String situacaoExibicao;
    private View.OnClickListener onClickListener;
    /**
     * Identifier of the highlighted item, or null for none. Because the match is by identifier,
     * the highlight follows the item even if its position changes.
     */
    private String identificadorItemSelecionado = null;

    public ItemListAdapterOrcamentoRetornoItens(Context context, List<OrcamentoRetornoItem> itens, String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the value. Rows repaint on their next bind, so the caller has to notify the
     * adapter afterwards for the new highlight to appear.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ItemListAdapterOrcamentoRetornoItens.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_orcamento_retorno, parent, false);
        return new ItemListAdapterOrcamentoRetornoItens.ViewHolder(v, onClickListener);
    }

    @Override
    public void onBindViewHolder(final ItemListAdapterOrcamentoRetornoItens.ViewHolder holder, final int position) {
        OrcamentoRetornoItem ret = itens.get(position);
        if (itens != null){

            holder.cod_prod.setText(ret.getCOD_PROD());
            holder.codigo_orc_interno.setText(ret.getCODIGO_ORC_INTERNO());
            holder.cod_emp.setText(ret.getCOD_EMP()+"");
            holder.cod_ped.setText(ret.getCOD_PED()+"");
            holder.digito.setText(ret.getDIGITO());
            // getProduto() must be non-null for every item. Of the product's parts, only the
            // section is checked for null.
            holder.descricao.setText(ret.getProduto().getDescProd());
            holder.codigo.setText(ret.getCOD_PROD());

            holder.secao_desc.setText( (ret.getProduto().getSecao() != null) ? ret.getProduto().getSecao().getDESCRICAO() : "" );
            // EAN and UNIDADE are joined with a space. A null value appears as the text null
            // through string concatenation.
            holder.ean13.setText(ret.getProduto().getEAN()+" "+ret.getProduto().getUNIDADE());
            // The (int) cast truncates QTD_CONV for display, so a factor of 12.0 shows as x12 and
            // 2.5 shows as x2.
            holder.dun14.setText(ret.getProduto().getDUN14()+" x"+(int)ret.getProduto().getQTD_CONV());

            // A missing DATA_VENCIMENTO shows Indeterminado. Otherwise toDate() converts the
            // stored value before it is formatted.
            if (ret.getDATA_VENCIMENTO() != null){
                holder.vencimento.setText(f.converterDateEmString(ret.getDATA_VENCIMENTO().toDate()));
            } else {
                holder.vencimento.setText("Indeterminado");
            }

            // C shows QTD_CONFERIDO in confirmado, A shows QTD_AVARIA in falta, and F shows
            // QTD_FALTA in pendente. Every branch, the fallback included, sets both text and
            // color, so a recycled row never keeps another mode's look. Each formatted quantity is
            // set with the SPANNABLE buffer type.
            if ( situacaoExibicao.equals("C")){
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(ret.getQTD_CONFERIDO(), Double.valueOf(ret.getProduto().getQTD_CONV()), ret.getProduto().getUNIDADE(), ret.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            } else if ( situacaoExibicao.equals("A")){
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(ret.getQTD_AVARIA(), Double.valueOf(ret.getProduto().getQTD_CONV()), ret.getProduto().getUNIDADE(), ret.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.falta));
            } else if ( situacaoExibicao.equals("F")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(ret.getQTD_FALTA(), Double.valueOf(ret.getProduto().getQTD_CONV()), ret.getProduto().getUNIDADE(), ret.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            } else {
                holder.qtd_pendente.setText("0");
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }

            // Checking for null first keeps equals off a null reference. When nothing is selected,
            // every row gets the plain gray background, and that background is reset on every
            // bind.
            if ( getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(ret.getIdentificador())){
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }
        }
    }

    @Override public int getItemCount() {
        return itens.size();
    }

    /**
     * The id equals the position, so it is not stable across inserts or removals.
     */
    @Override public long getItemId(int position) { return position; }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView cod_prod;
        TextView codigo_orc_interno;
        TextView cod_emp;
        TextView cod_ped;
        TextView digito;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView vencimento;
        TextView qtd_pendente;
        TextView qtd_conferido;
        TextView secao_desc;

        /**
         * The listener is attached to the row's root view once per holder and serves every item
         * the holder later shows. It receives that root view, not a position.
         */
        public ViewHolder(View v, View.OnClickListener listener) {
            super(v);
            layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = v.findViewById(R.id.tv_item_list_orcamento_retorno_cod_prod);
            codigo_orc_interno = v.findViewById(R.id.tv_item_list_orcamento_retorno_codigo_orc_interno);
            cod_emp = v.findViewById(R.id.tv_item_list_orcamento_retorno_cod_emp);
            cod_ped = v.findViewById(R.id.tv_item_list_orcamento_retorno_cod_ped);
            digito = v.findViewById(R.id.tv_item_list_orcamento_retorno_digito);
            descricao = v.findViewById(R.id.tv_item_list_orcamento_retorno_descricao);
            ean13 = v.findViewById(R.id.tv_item_list_orcamento_retorno_ean13);
            dun14 = v.findViewById(R.id.tv_item_list_orcamento_retorno_dun14);
            codigo = v.findViewById(R.id.tv_item_list_orcamento_retorno_codigo);
            vencimento = v.findViewById(R.id.tv_item_list_orcamento_retorno_vencimento);
            qtd_pendente = v.findViewById(R.id.tv_item_list_orcamento_retorno_pendente);
            secao_desc = v.findViewById(R.id.tv_item_list_orcamento_retorno_secao_desc);
            v.setOnClickListener(listener);
        }
    }
}
