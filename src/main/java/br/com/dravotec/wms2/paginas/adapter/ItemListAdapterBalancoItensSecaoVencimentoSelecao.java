/*
 * Shows the items of a Balanco2 grouped by product (getItensPorProduto) in an AdapterView, using
 * the same two row layouts and fields as the section adapter. Rows are recycled through the view
 * tag, which holds a ViewHolder, so views are looked up only when a row is first inflated. The
 * highlighted rows are those whose ID_BALANCO_SEC equals the idSelecionado fixed at construction.
 * No click handling is set up here; callers read items through getItem.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

public class ItemListAdapterBalancoItensSecaoVencimentoSelecao extends BaseAdapter {
    private Context context;
    private Balanco2 balanco;
    private String situacaoExibicao;
    private String identificadorItemSelecionado = null;
    /**
     * Fixed at construction and compared with each item's ID_BALANCO_SEC, so every matching row
     * gets the bordered background.
     */
    private int idSelecionado;


    /**
     * Overwritten on each getView call with the current row's holder, so it is meaningful only
     * within that call.
     */
    ViewHolder holder;

    public ItemListAdapterBalancoItensSecaoVencimentoSelecao(Context context, Balanco2 balanco, String situacaoExibicao, int idSelecionado) {
        this.context = context;
        this.balanco = balanco;
        this.situacaoExibicao = situacaoExibicao;
        this.idSelecionado = idSelecionado;
    }

    @Override
    public int getCount() {
        // Read from the balanco on every call, so the count follows the list's current size.
        return balanco.getItensPorProduto().size();
    }

    @Override
	public BalancoItemSecaoVencimento getItem(int position) {
        return balanco.getItensPorProduto().get(position);
	}

    @Override
	public long getItemId(int position) {
        return position;
	}

	@Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means nothing can be recycled. The row is inflated without a parent, so the
        // layout_ attributes on the XML root are not applied.
        if (view == null)
        {
            if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
                view = mInflater.inflate(R.layout.item_list_balanco_produto_bkp, null);
            } else {
                view = mInflater.inflate(R.layout.item_list_balanco_produto, null);
            }
            holder = new ViewHolder();
            holder.layout   		 = (RelativeLayout) view.findViewById(R.id.rl_vendas_itens_list_raiz);
            holder.layoutSecao   		 = (RelativeLayout) view.findViewById(R.id.ll_item_list_balanco_produto_secao);
            holder.cod_prod 		 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_cod_prod);
            holder.cod_sec 		 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_cod_sec);
            holder.id_balanco_cab   = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_id_balanco_cab);
            holder.id_balanco_itn   = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_id_balanco_itn);
            holder.descricao 		 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_descricao);
            holder.ean13 	 		 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_ean13);
            holder.dun14 	    	 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_dun14);
            holder.codigo 	    	 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_codigo);
            holder.qtd_pendente           = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_pendente);
            holder.secao_desc 			 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_secao_desc);
            holder.vencimento 			 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_venc);
            holder.vencimento_valor 			 = (TextView) view.findViewById(R.id.tv_item_list_balanco_produto_venc_valor);
            holder.vencimento.setVisibility(View.VISIBLE);
            // Storing the holder in the tag lets a reused row skip every findViewById.
            view.setTag(holder);
        }
        else
        {
            // A reused view keeps the layout it was first inflated with, even if layoutSeparacao
            // has since changed.
            holder = (ViewHolder) view.getTag();
        }
        final BalancoItemSecaoVencimento item = balanco.getItensPorProduto().get(position);

        if (item!=null) {

            holder.cod_prod.setText(item.getCOD_PROD());
            holder.id_balanco_itn.setText(item.getID_BALANCO_ITN() + "");
            holder.id_balanco_cab.setText(item.getID_BALANCO_CAB() + "");
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            holder.cod_sec.setText(item.getCOD_SEC());
            holder.secao_desc.setText(item.getProduto().getSecaoDesc());
            holder.ean13.setText(item.getProduto().getEAN()+" "+item.getProduto().getUNIDADE());
            // The cast to int drops any fractional part of the conversion quantity before " x" is
            // joined to it.
            holder.dun14.setText(item.getProduto().getDUN14() + " x" +  (int)item.getProduto().getQTD_CONV());
            if (balanco.getCONSIDERA_VALIDADE().equals("S")) {
                holder.vencimento.setVisibility(View.VISIBLE);
                holder.vencimento.setText("Venc: " + (item.getDATA_VENCIMENTO() == null ? "INDETERMINADO": f.converterDateEmString(item.getDATA_VENCIMENTO().toDate())));
                holder.vencimento_valor.setText((item.getDATA_VENCIMENTO() != null ? f.converterDateEmString( item.getDATA_VENCIMENTO().toDate()): ""));
            } else {
                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_valor.setText(("")); ;
            }

            // "C" shows the counted quantity in the confirmado colour and "S" shows it in
            // vermelho_logo. Any other value blanks it in the pendente colour.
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

            String vSecao = item.getTIPO();
            // TIPO "A" gives the grey section band and anything else gives dark green. TIPO must
            // not be null.
            if (vSecao.equals("A")) {
                holder.layoutSecao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_battleship_grey3));
            } else {
                holder.layoutSecao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_green_dark));
            }

            // Both branches set the background, so a recycled row never keeps a stale highlight.
            if (idSelecionado == item.getID_BALANCO_SEC()) {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2_com_borda_preta));
            } else {
                holder.layout.setBackground(UIHelper.loadDrawable(context, R.drawable.background_gray_light2));
            }

        }

		// When the item is null, the returned view still holds whatever a previous position bound
		// into it.
		return view;
    }


    /**
     * A plain holder kept in the row's tag rather than a RecyclerView.ViewHolder.
     */
    public class ViewHolder {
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
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        TextView vencimento;
        TextView vencimento_valor;

    }
}
