/*
 * Binds the items of one note conference into rows for the counting step, reading the conference's
 * blind-count and auto-addressing flags once at construction. Each bind fills product details,
 * then decides whether the expiry and its label are shown by combining two company settings read
 * from Global with the auto-addressing flag. The quantity column depends on the display mode:
 * pending count (left blank in a blind conference), counted quantity, or shortfall, each with its
 * own color. The background combines two rules: selection adds a black border, and a pending count
 * below zero turns it light red. A single caller listener is attached to each row in its
 * ViewHolder.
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
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaNotaItens2Contagem extends RecyclerView.Adapter<ItemListAdapterConferenciaNotaItens2Contagem.ViewHolder> {

    private List<ConferenciaNotaItem2> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * True only when getCONFERENCIA_CEGA() is exactly "S"; in mode "CP" it blanks the pending
     * quantity.
     */
    private boolean conferenciaCega;
    private boolean enderecaAuto;
    /**
     * "CP", "C" or "F" choose the quantity shown; any other value leaves qtd_pendente as it was.
     */
    private String situacaoExibicao;
    /**
     * Null means no row is highlighted; it is compared with each item's getIdentificador().
     */
    private String identificadorItemSelecionado = null;
    ViewHolder holder;


    public ItemListAdapterConferenciaNotaItens2Contagem(Context c, ConferenciaNota2 conferenciaNota2, String situacaoExibicao, View.OnClickListener onClickListener){
        this.context = c;
        // Both flags must be non-null here, since equals is called on the returned value; anything
        // other than "S", such as "N", gives false.
        this.conferenciaCega = conferenciaNota2.getCONFERENCIA_CEGA().equals("S") ? true : false;
        this.enderecaAuto = conferenciaNota2.getENDERECA_AUTO().equals("S") ? true : false;
        this.itens = conferenciaNota2.getItens();
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia_nota_itens2_contagem
                , parent, false);

        return new ViewHolder(view, this.onClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ConferenciaNotaItem2 item = this.itens.get(position);

        if (this.itens != null) {
            holder.cod_prod.setText(item.getCOD_PROD());

            // The int id is converted to a String so setText does not treat it as a resource id.
            holder.id_conf_itn.setText(Integer.toString(item.getID_CONF_ITN()));
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());

            holder.secao_desc.setText(item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // QTD_CONV is truncated by the int cast, so 6.0 reads "x6" and 1.5 would read "x1".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int)item.getProduto().getQTD_CONV());
            // A null expiry shows "Indeterminado"; the field may still be hidden just below.
            holder.vencimento.setText(item.getDATA_VENCIMENTO() != null ? f.converterDateEmStringSemHora(item.getDATA_VENCIMENTO().toDate()) : "Indeterminado");

            // Expiry and its label are hidden only when all three are false: automatic volume
            // creation, automatic movement (queried with null), and auto addressing for this
            // conference; any one true shows them. Both branches set visibility, so recycled rows
            // are always reset.
            if (!Global.getGlobal().getEmpresa().conferenciaEntradaCriaVolumeAutomaticamente() &&
                    !Global.getGlobal().getEmpresa().conferenciaEntradaMovimentaAutomaticamente(null) &&
                    !enderecaAuto) {

                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_label.setVisibility(View.GONE);
            }
            else{
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento_label.setVisibility(View.VISIBLE);
            }

            // In a blind conference the pending text is emptied but still colored as pending, so
            // the expected quantity is not shown while counting.
            if (this.situacaoExibicao.equals("CP")) {
                if (conferenciaCega) {

                    holder.qtd_pendente.setText("");
                    holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.pendente));
                }
                else {
                    //NAO CONFERENCIA CEGA

                    holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQtd_pendente_contagem(), item.getProduto().getQTD_CONV(),
                            item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.pendente));
                }
            }
            else if (this.situacaoExibicao.equals("C")) {
                // "C" shows the counted quantity, unboxed with doubleValue, in the confirmed
                // color.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONTAGEM().doubleValue(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.confirmado));
            }
            else if (this.situacaoExibicao.equals("F")) {
                // "F" shows QTD_FALTA in vermelho_logo, set apart from the pending and confirmed
                // colors.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_FALTA().doubleValue(), item.getProduto().getQTD_CONV(),
                        item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.vermelho_logo));
            }


            // Four outcomes: selected and pending below zero gives light red with border, selected
            // otherwise gray with border, and the same two without border when not selected; a
            // pending of -2 is red, 0 is gray.
            if (this.getIdentificadorItemSelecionado() != null && this.getIdentificadorItemSelecionado().equals(item.getIdentificador())) {
                if (item.getQtd_pendente_contagem() < 0)
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_vermelho_muito_claro_com_borda_preta));
                else
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                if (item.getQtd_pendente_contagem() < 0)
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_vermelho_muito_claro));
                else
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_gray_light2));
            }



        }

    }


    @Override
    public int getItemCount() {
        // Every item in the conference list gets a row; there is no cap.
        return this.itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item if the list changes order.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod;
        TextView id_conf_itn;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        TextView vencimento;
        TextView vencimento_label;


        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_cod_prod);
            id_conf_itn = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_id_conf_itn);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_descricao);
            ean13 = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_ean13);
            dun14 = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_dun14);
            codigo = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_codigo);
            qtd_pendente = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_pendente);
            secao_desc = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_secao_desc);
            vencimento = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_vencimento);
            vencimento_label = (TextView) itemView.findViewById(R.id.tv_item_list_conferencia_nota_itens2_contagem_vencimento_label);



            // Every row shares this one listener, which gets only the clicked row view.
            itemView.setOnClickListener(onClickListener);

        }

    }


}
