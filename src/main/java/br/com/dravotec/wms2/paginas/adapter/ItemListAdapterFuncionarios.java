/*
 * Shows a Gson JsonArray of objects as rows of the item_list_spinner layout, each with the
 * COD_FUNC code and a "COD_FUNC - APELIDO" label. When a field name is given as campoVerificador,
 * rows whose value for that field is "S" get an " [Ativado]" suffix in blue_dark, and all other
 * rows are gray. getView recycles rows through a ViewHolder kept in the view tag.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.validacoes.UIHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ItemListAdapterFuncionarios extends BaseAdapter {

    private Context mContext;
    private JsonArray funcionarios;
    /**
     * Name of the JSON field checked for the "S" marker. The two-argument constructor leaves it
     * null, which turns the marker off for every row.
     */
    private String campoVerificador;

    public ItemListAdapterFuncionarios(Context mContext, JsonArray funcionarios) {
        this.mContext = mContext;
        this.funcionarios = funcionarios;
    }
    public ItemListAdapterFuncionarios(Context mContext, JsonArray funcionarios,String campoVerificador) {
        this.mContext = mContext;
        this.funcionarios = funcionarios;
        this.campoVerificador = campoVerificador;
    }

    @Override
    public int getCount() {
        return funcionarios.size();
    }

    @Override
    public JsonObject getItem(int i) {
        // Each element must be a JSON object, because Gson's getAsJsonObject throws for any other
        // element type.
        return funcionarios.get(i).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no recycled row, a new one is inflated, and its two text views are looked up once
        // and kept in the tag.
        if(view == null) {
            view = inflate.inflate(R.layout.item_list_spinner, null);

            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JsonObject jFunc = funcionarios.get(i).getAsJsonObject();

        if (funcionarios != null) {
            // Each object must carry COD_FUNC and APELIDO. The code view gets the bare COD_FUNC.
            holder.codigo.setText(jFunc.get("COD_FUNC").getAsString());

            // The marker needs four checks to pass: a field name is set, the key is present, its
            // value is not JSON null, and its string is "S". For example, COD_FUNC 15 with APELIDO
            // ABC gives "15 - ABC [Ativado]" in blue_dark with the marker and "15 - ABC" in gray
            // without it.
            if (campoVerificador != null && jFunc.has(campoVerificador) && !jFunc.get(campoVerificador).isJsonNull() && jFunc.get(campoVerificador).getAsString().equals("S")) {
                holder.descricao.setText(jFunc.get("COD_FUNC").getAsString() + " - " + jFunc.get("APELIDO").getAsString() + " [Ativado]");
                holder.descricao.setTextColor(UIHelper.loadColor(mContext, R.color.blue_dark));
            } else {
                // The color is set here as well, so a recycled row that showed the marker does not
                // stay blue.
                holder.descricao.setText(jFunc.get("COD_FUNC").getAsString() + " - " + jFunc.get("APELIDO").getAsString());
                holder.descricao.setTextColor(UIHelper.loadColor(mContext, R.color.gray));
            }
        }

        return view;
    }

    ViewHolder holder;

    public class ViewHolder{
        TextView descricao;
        TextView codigo;
    }
}
