/*
 * Turns each JSON object of a TJSONArray into a row for an AdapterView, showing an employee
 * nickname, a quantity label with a quantity, and a block marker. getView reuses the view the list
 * hands back and keeps a ViewHolder in its tag. The isContagem flag set at construction decides
 * the label and where the quantity comes from. The block marker is hidden on rows whose COD_FUNC
 * matches the logged-in user's code in Global and shown on all other rows.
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

public class ItemListAdapterCancelamentoConferenciaNota2Volume extends BaseAdapter {

    private Context contexto;
    private TJSONArray ja;
    private boolean isContagem;

    public ItemListAdapterCancelamentoConferenciaNota2Volume(Context contexto, TJSONArray ja, boolean isContagem)
    {
        this.contexto = contexto;
        this.ja = ja;
        this.isContagem = isContagem;
    }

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
            view = inflater.inflate(R.layout.item_list_cancelamento_conferencia_nota2_volume, null);
            // Storing the holder in the view's tag means a reused view skips the findViewById
            // lookups on later calls.
            view.setTag(holder = new ViewHolder(view));
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TJSONObject item = ja.getAsJsonObject(position);

        if(item!=null) {
            String codFunc = item.getString("COD_FUNC");

            // With isContagem true the label is "Conferido:" and the quantity is read from QTD.
            // With it false the label is "Endereçado" and the quantity is fixed at 0.
            String qtdLabel = isContagem ? "Conferido:" : "Endere\u00e7ado";
            double qtd = isContagem ? item.getDouble("QTD") : 0;

            holder.nome.setText(item.getString("APELIDO"));
            holder.qtdLabel.setText(qtdLabel);
            // The QTD_CONV factor and the UNIDADE and UNID_CONV units come from the row whichever
            // mode is active.
            holder.qtd.setText(f.formataTextoQtdProduto(qtd, item.getDouble("QTD_CONV"),
                    item.getString("UNIDADE"), item.getString("UNID_CONV")));
            // The logged-in user's code is the receiver of equals. A row whose COD_FUNC is null
            // therefore compares unequal and shows the block text. For example, user "12" hides it
            // on rows with "12" and shows it on rows with "7".
            holder.tvBlock.setVisibility(Global.getGlobal().getUsuario().getCOD_FUNC().equals(codFunc) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    public class ViewHolder {
        TextView nome, qtdLabel, qtd, falta, tvBlock;

        public ViewHolder(View view) {
            nome = (TextView) view.findViewById(R.id.tv_list_cancelamento_conferencia_nota2_volume_nome);
            qtdLabel = (TextView) view.findViewById(R.id.tv_list_cancelamento_conferencia_nota2_volume_qtd_label);
            qtd = (TextView) view.findViewById(R.id.tv_list_cancelamento_conferencia_nota2_volume_qtd);
            falta = (TextView) view.findViewById(R.id.tv_list_cancelamento_conferencia_nota2_volume_falta);
            tvBlock = (TextView) view.findViewById(R.id.tv_list_cancelamento_conferencia_nota2_volume_cancelar);
        }
    }

    /**
     * Callback contract carrying an employee code, a product code and a quantity.
     */
    public interface OnItemBtnCancelamentoClick{
        void onBtnCancelamentoClick(String codFunc, String COD_PROD, double qtd);
    }
}
