/*
 * Backs an ExpandableListView whose groups are Produto entries and whose children are each
 * product's EstoqueAereo records. A group row shows the product codes, its description and a
 * box/unit quantity total. Drawing a group also expands it. A child row shows the record's id,
 * codes, section, expiry, formatted and raw quantity and lot, plus a blocked icon and a section
 * colour taken from the record. Group and child rows are recycled separately, each with its own
 * holder class kept in the view tag.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterEstoqueAereoPorProduto extends BaseExpandableListAdapter {
    public int selecionado = -1;

    private ArrayList<Produto> produtos = new ArrayList<>();
    private Context contexto;

    /**
     * Both holder fields are overwritten on each view request, so they only ever refer to the row
     * being bound at that moment.
     */
    ViewHolder holder;
    ViewHolderItem holderItem;

    //Construtor
    public ItemListAdapterEstoqueAereoPorProduto(Context contexto, ArrayList<Produto> produtos) {
        this.produtos = produtos;
        this.contexto = contexto;
    }

    public class ViewHolder {
        TextView cod;
        TextView cod2;
        TextView descricao;
        TextView rua;
        TextView qtd;


        public ViewHolder(View view) {
            descricao = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_descricao);
            cod = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_cod);
            cod2 = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_codigo);

            rua = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_rua);
            qtd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_qtd);
        }
    }

    public class ViewHolderItem {
        TextView idEstoqueAereo;
        TextView codProd;
        TextView secao;
        TextView data;
        TextView qtd;
        TextView qtd2;
        TextView lote;
        LinearLayout base;
        LinearLayout divisor;
        ImageView bloqueado;

        public ViewHolderItem(View view) {
            base = (LinearLayout) view.findViewById(R.id.rl_list_item_estoque_aereo_por_produto_filho_base);
            divisor = (LinearLayout) view.findViewById(R.id.ll_list_item_estoque_aereo_por_produto_filho_divisor);
            idEstoqueAereo = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_id_estoque_aereo);
            codProd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_cod_prod);
            secao = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_secao);
            data = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_data);
            qtd = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_qtd);
            qtd2 = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_qtd2);
            lote = (TextView) view.findViewById(R.id.tv_list_item_estoque_aereo_por_produto_filho_lote);
            bloqueado = (ImageView) view.findViewById(R.id.iv_list_item_estoque_aereo_por_produto_filho_bloqueado);

        }
    }

    @Override
    public int getGroupCount() {
        return produtos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires each product's getEstoqueAereos() to be non-null.
        return produtos.get(groupPosition).getEstoqueAereos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return produtos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return produtos.get(groupPosition).getEstoqueAereos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the child position, so children in different groups share ids.
        // hasStableIds returning false keeps the list from relying on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_por_produto, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Produto o = produtos.get(i);

        if (produtos != null) {
            holder.cod.setText(o.getCOD());
            holder.cod2.setText(o.getCOD() + " / " + o.getCOD_NO_FOR());
            holder.descricao.setText(o.getDESCRICAO());
            holder.rua.setText("");
            // The box and unit totals are joined around "Cx", so 3 and 4 render as "3Cx4".
            holder.qtd.setText(o.listagem_estoque_aereo_qtd_cx + "Cx" + o.listagem_estoque_aereo_qtd_un);
            ((ExpandableListView) viewGroup).expandGroup(i);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // Inflating against the parent without attaching it keeps the row root's layout
            // parameters.
            view = inflater.inflate(R.layout.item_listview_estoque_aereo_por_produto_filho, parent,false);
            holderItem = new ViewHolderItem(view);
            view.setTag(holderItem);
        } else {
            holderItem = (ViewHolderItem) view.getTag();
        }

        EstoqueAereo e = null;
        // Any failure in the lookup or cast leaves e null. The row is then returned unchanged, so
        // a recycled view keeps its previous contents.
        try {
            e = (EstoqueAereo) produtos.get(groupPosition).getEstoqueAereos().get(childPosition);
        } catch (Exception ex) {

        }
        if (e != null) {
            holderItem.idEstoqueAereo.setText(e.getID_ESTOQUE_AEREO() + "");
            holderItem.codProd.setText("Cod: " + e.getCOD_PROD() + " / " + e.getCodNoFor());
            holderItem.secao.setText("Seção: " + e.getSECAO_DESC());
            holderItem.data.setText("Venc: " + e.getDataVencimento());



            // The formatted quantity uses the record's conversion factor and both units. The next
            // line also shows the raw quantity on its own.
            holderItem.qtd.setText(f.formataTextoQtdProduto(Double.valueOf(e.getQTD()),Double.valueOf(e.getPROD_QTD_CONV()),e.getPROD_UNIDADE(),e.getPROD_UNID_CONV()));
            holderItem.qtd2.setText(e.getQTD() + "");

            holderItem.lote.setText("Lote: " + e.getNR_LOTE());

            // Only the value "S" shows the blocked icon, and any other value hides it. A null
            // value would throw.
            if (e.getPROD_BLOQUEAR_ESTOQUE().equals("S"))
                holderItem.bloqueado.setVisibility(View.VISIBLE);
            else
                holderItem.bloqueado.setVisibility(View.GONE);

            // Sections of type "P" are coloured dark green and all others grey.
            holderItem.secao.setTextColor(UIHelper.loadColor(contexto, e.getTIPO().equals("P") ?R.color.green_dark:R.color.battleship_grey4));

            // The divider is hidden on the first and last child. With three children only the
            // middle one shows it, and a single child never does.
            holderItem.divisor.setVisibility(isLastChild || childPosition == 0 ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so the list can deliver child click events.
        return true;
    }
}
