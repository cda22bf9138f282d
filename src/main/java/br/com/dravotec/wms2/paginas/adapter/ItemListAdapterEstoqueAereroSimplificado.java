/*
 * Binds a list of EstoqueAereo records to list rows, one row per record in list order, with one
 * row highlighted. When getView gets a recycled row, it takes the cached ViewHolder from the
 * view's tag. Otherwise it inflates a new row and caches the child views it looks up. The
 * highlighted position comes from the constructor and is compared with each position as rows are
 * bound.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterEstoqueAereroSimplificado extends BaseAdapter {

    private Context contexto;
    /**
     * Position of the row drawn with the blue_babe background. Only the constructor sets it, so a
     * value outside 0 to getCount()-1 highlights no row.
     */
    private int selected;
    private ArrayList<EstoqueAereo> produtos = new ArrayList<>();

    public ItemListAdapterEstoqueAereroSimplificado(Context contexto, ArrayList<EstoqueAereo> produtos, int selected) {
        this.contexto = contexto;
        // Stores the caller's list reference, so later edits to that list change what getCount and
        // getView return.
        this.produtos = produtos;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return produtos.size();
    }

    @Override
    public EstoqueAereo getItem(int i) {
        return produtos.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow positions, not records.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A null view means there is no recycled row to reuse. A fresh row is inflated and its
        // ViewHolder is stored as the tag, so later calls skip the findViewById lookups.
        if (view == null){
            view = inflate.inflate(R.layout.item_listview_estoque_aereo_sem_agrupamento, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        EstoqueAereo estoqueAereo = produtos.get(position);

        if (estoqueAereo != null) {
            holder.idEstoqueAereo.setText("" + estoqueAereo.getID_ESTOQUE_AEREO());
            holder.codProd.setText("Cod: " + estoqueAereo.getCOD_PROD() + " / " + estoqueAereo.getCodNoFor());
            holder.descProd.setText(estoqueAereo.getDescricao());
            holder.data.setText("Venc: " + estoqueAereo.getDataVencimento());
            holder.secao.setText("Seção: " + ((estoqueAereo.getSECAO_DESC().isEmpty())?"":estoqueAereo.getSECAO_DESC()));
            // Passes the quantity, the conversion quantity and both units to
            // f.formataTextoQtdProduto and shows the result. qtd2 shows the plain quantity.
            holder.qtd.setText(f.formataTextoQtdProduto(estoqueAereo.getQTD(),estoqueAereo.getPROD_QTD_CONV(), estoqueAereo.getPROD_UNIDADE(), estoqueAereo.getPROD_UNID_CONV()));
            holder.qtd2.setText("" + estoqueAereo.getQTD());
            holder.lote.setText("Lote: " + estoqueAereo.getNR_LOTE());
            // The blocked icon shows only when the flag is exactly "S". Any other value sets GONE,
            // so the icon takes no space in the row.
            holder.bloqueado.setVisibility((estoqueAereo.getPROD_BLOQUEAR_ESTOQUE().equals("S")) ? View.VISIBLE : View.GONE);

            // The section text is green_dark when TIPO is "P" and battleship_grey4 for any other
            // value.
            holder.secao.setTextColor(UIHelper.loadColor(contexto, (estoqueAereo.getTIPO().equals("P")) ? R.color.green_dark : R.color.battleship_grey4));

            // Both branches set a background because rows are recycled. If only the selected case
            // were painted, a row that once held the highlight would keep blue_babe at its new
            // position. With selected 3, only the fourth row gets blue_babe.
            holder.base.setBackground(ContextCompat.getDrawable(contexto, (selected == position)? R.color.blue_babe : R.color.gray_light2));
        }
        return view;
    }

    /**
     * Holder of the row being bound. Each getView call reassigns it, so it refers to the current
     * row only during that call.
     */
    ViewHolder holder;

    /**
     * Caches the child views of one inflated row. The constructor looks each one up once by id.
     */
    public class ViewHolder {
        LinearLayout base;
        TextView idEstoqueAereo;
        TextView codProd;
        TextView descProd;
        TextView data;
        TextView qtd;
        TextView qtd2;
        TextView secao;
        TextView lote;
        ImageView bloqueado;

        public ViewHolder(View view) {
            base = (LinearLayout) view.findViewById(R.id.rl_list_item_estoque_aereo_sem_agrupamento_base);
            idEstoqueAereo = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_id_estoque_aereo);
            codProd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_cod_prod);
            descProd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_desc_prod);
            data = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_data);
            qtd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_qtd);
            qtd2 = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_qtd2);
            secao = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_secao);
            lote = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_sem_agrupamento_lote);
            bloqueado = (ImageView) view.findViewById(R.id.iv_list_item_estoque_aereo_sem_agrupamento_bloqueado);
        }
    }
}
