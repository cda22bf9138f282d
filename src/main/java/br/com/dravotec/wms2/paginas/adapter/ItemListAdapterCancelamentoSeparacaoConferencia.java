/*
 * Renders each JSON object of a TJSONArray as an AdapterView row with an employee nickname, a done
 * quantity, a missing quantity and a block marker. getView reuses the view the list passes in and
 * keeps a ViewHolder in its tag. The isSeparacao flag fixed at construction chooses the label and
 * which JSON keys the two quantities come from. The block marker is hidden only on the logged-in
 * user's own rows.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class ItemListAdapterCancelamentoSeparacaoConferencia extends BaseAdapter {

    private Context contexto;
    private TJSONArray ja;
    private boolean isSeparacao;

    public ItemListAdapterCancelamentoSeparacaoConferencia(Context contexto, TJSONArray ja, boolean isSeparacao)
    {
        this.contexto = contexto;
        this.ja = ja;
        this.isSeparacao = isSeparacao;
    }

    /**
     * The array size is cast to int for the BaseAdapter contract.
     */
    @Override
    public int getCount() { return (int) ja.size(); }

    @Override
    public TJSONObject getItem(int position) {
        TJSONObject item = ja.getAsJsonObject(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ViewHolder holder;

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_cancelamento_separacao_conferencia, null);
            // Tagging the new view with its holder lets reused views skip the findViewById
            // lookups.
            view.setTag(holder = new ViewHolder(view));
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TJSONObject item = ja.getAsJsonObject(position);

        if(item!=null) {
            String codFunc = item.getString("COD_FUNC");

            // With isSeparacao true the row shows "Separado:" with QTD_SEPARADO and QTD_FALTA.
            // With it false the row shows "Conferido" with QTD_CONFERIDO and
            // QTD_FALTA_CONFERENCIA.
            String qtdLabel = isSeparacao ? "Separado:" : "Conferido";
            double qtd = item.getDouble(isSeparacao ? "QTD_SEPARADO" : "QTD_CONFERIDO");
            double qtdFalta = item.getDouble(isSeparacao ? "QTD_FALTA" : "QTD_FALTA_CONFERENCIA");

            holder.nome.setText(item.getString("APELIDO"));
            holder.qtdLabel.setText(qtdLabel);
            holder.qtd.setText(f.formataTextoQtdProduto(qtd, item.getDouble("QTD_CONV"),
                    item.getString("UNIDADE"), item.getString("UNID_CONV")));
            // The missing quantity uses the same QTD_CONV factor and units as the done quantity,
            // so both columns read in the same units.
            holder.falta.setText(f.formataTextoQtdProduto(qtdFalta, item.getDouble("QTD_CONV"),
                    item.getString("UNIDADE"), item.getString("UNID_CONV")));
            // Equality is checked from the user's code, so a null COD_FUNC in the row leaves the
            // block text visible. For example, user "12" hides it on rows with "12" and shows it
            // on rows with "7".
            holder.tvBlock.setVisibility(Global.getGlobal().getUsuario().getCOD_FUNC().equals(codFunc) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    public class ViewHolder {
        TextView nome, qtdLabel, qtd, falta, tvBlock;

        public ViewHolder(View view) {
            nome = (TextView) view.findViewById(R.id.tv_list_cancelamento_separacao_conferencia_nome);
            qtdLabel = (TextView) view.findViewById(R.id.tv_list_cancelamento_separacao_conferencia_qtd_label);
            qtd = (TextView) view.findViewById(R.id.tv_list_cancelamento_separacao_conferencia_qtd);
            falta = (TextView) view.findViewById(R.id.tv_list_cancelamento_separacao_conferencia_falta);
            tvBlock = (TextView) view.findViewById(R.id.tv_list_cancelamento_separacao_conferencia_cancelar);
        }
    }

    /**
     * Callback contract carrying an employee code, a product code and a quantity.
     */
    public interface OnItemBtnCancelamentoClick{
        void onBtnCancelamentoClick(String codFunc, String COD_PROD, double qtd);
    }
}
