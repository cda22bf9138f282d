/*
 * Adapts the items of a Balanco2 grouped by section (getItensPorSecao) into RecyclerView rows
 * showing product codes, description, EAN and DUN14, expiry date and counted quantity. The list is
 * read from the balanco on every call, so the count and the bound rows follow its current
 * contents. situacaoExibicao chooses how the quantity is shown. identificadorItemSelecionado marks
 * one row with a bordered background; it is set by the caller and takes effect only when rows are
 * rebound. Row clicks go straight to the listener passed in, which is attached once per holder.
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
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

public class ItemListAdapterBalancoItensSecaoVencimento extends RecyclerView.Adapter<ItemListAdapterBalancoItensSecaoVencimento.ViewHolder> {
    private Context context;
    private View.OnClickListener onClickListener;
    private Balanco2 balanco;
    private String situacaoExibicao;
    /**
     * null means no row is selected; it is compared with each item's getIdentificador() at bind
     * time.
     */
    private String identificadorItemSelecionado = null;
    private String codProd;


    ViewHolder holder;

    public ItemListAdapterBalancoItensSecaoVencimento(Context context, Balanco2 balanco, String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.balanco = balanco;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    /**
     * Does not rebind anything, so the new highlight appears only after the rows are bound again,
     * for example once the caller notifies the adapter.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and the layout is chosen from the company's layoutSeparacao each
        // time a holder is created. Both layouts are searched with the same view ids in
        // ViewHolder.
        if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_balanco_produto_bkp, parent, false);
            return new ViewHolder(view, onClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_balanco_produto, parent, false);
            return new ViewHolder(view, onClickListener);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null item is skipped entirely, so its holder keeps showing whatever it was last bound
        // to.
        final BalancoItemSecaoVencimento item = balanco.getItensPorSecao().get(position);

        if (item!=null) {

            holder.cod_prod.setText(item.getCOD_PROD());
            holder.id_balanco_itn.setText(item.getID_BALANCO_ITN() + "");
            holder.id_balanco_cab.setText(item.getID_BALANCO_CAB() + "");
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            holder.cod_sec.setText(item.getCOD_SEC());
            holder.secao_desc.setText(item.getProduto().getSecaoDesc());
            holder.ean13.setText(item.getProduto().getEAN()+" "+item.getProduto().getUNIDADE());
            // The conversion quantity is appended exactly as returned, after " x"; the selection
            // adapter casts it to int instead.
            holder.dun14.setText(item.getProduto().getDUN14()+" x"+item.getProduto().getQTD_CONV());
            // Expiry is shown only when CONSIDERA_VALIDADE is "S". A null date gives "Venc:
            // INDETERMINADO" and an empty value field. Any other flag hides the label and clears
            // the value.
            if (balanco.getCONSIDERA_VALIDADE().equals("S")) {
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento.setText("Venc: " + (item.getDATA_VENCIMENTO() == null ? "INDETERMINADO": f.converterDateEmString(item.getDATA_VENCIMENTO().toDate())));
                holder.vencimento_valor.setText((item.getDATA_VENCIMENTO() != null ? f.converterDateEmString( item.getDATA_VENCIMENTO().toDate()): ""));
            } else {
                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_valor.setText(("")); ;
            }

            // "C" shows the counted quantity in the confirmado colour, and "S" shows the same text
            // in vermelho_logo. Any other value leaves it blank in the pendente colour. The text
            // is set as SPANNABLE so spans from formataTextoQtdProduto are kept.
            if (situacaoExibicao.equals("C")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONTAGEM(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            } else if (situacaoExibicao.equals("S")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONTAGEM(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.vermelho_logo));
            } else {
                holder.qtd_pendente.setText(("")); ;
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }

            // TIPO "A" gives the grey section band and anything else gives dark green. TIPO must
            // not be null, since equals is called on it.
            String vSecao = item.getTIPO();
            if (vSecao.equals("A")) {
                holder.layoutSecao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_battleship_grey3));
            } else {
                holder.layoutSecao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_green_dark));
            }

            // The null check comes first because the stored identifier, not the item's, is the
            // receiver of equals.
            if (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador())) {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }

            // With Empresa.isMATHEUZAO(), only the row at position 0 shows the section
            // description. Both branches set visibility, so recycled holders never carry over the
            // wrong state.
            if (position>0&& Empresa.isMATHEUZAO()) {
                holder.secao_desc.setVisibility(View.GONE);
            } else {
                holder.secao_desc.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return balanco.getItensPorSecao().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        RelativeLayout layoutSecao;
        TextView qtd_conferido;
        TextView cod_prod;
        TextView cod_sec;
        TextView id_balanco_cab;
        TextView id_balanco_itn;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView dun14_label;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        TextView vencimento;
        TextView vencimento_valor;

        /**
         * Looks up every row view once, then attaches the adapter's listener to the whole row.
         */
        public ViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);

            layout   		 = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            layoutSecao   		 = (RelativeLayout) itemView.findViewById(R.id.ll_item_list_balanco_produto_secao);
            cod_prod 		 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_cod_prod);
            cod_sec 		 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_cod_sec);
            id_balanco_cab   = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_id_balanco_cab);
            id_balanco_itn   = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_id_balanco_itn);
            descricao 		 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_descricao);
            ean13 	 		 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_ean13);
            dun14 			 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_dun14);
            dun14_label 			 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_dun14_label);
            codigo 	    	 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_codigo);
            qtd_pendente           = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_pendente);
            secao_desc 			 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_secao_desc);
            vencimento 			 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_venc);
            vencimento_valor 			 = (TextView) itemView.findViewById(R.id.tv_item_list_balanco_produto_venc_valor);

            // Set visible at creation; each bind then shows or hides it again according to
            // CONSIDERA_VALIDADE.
            vencimento.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(listener);
        }

    }
}
