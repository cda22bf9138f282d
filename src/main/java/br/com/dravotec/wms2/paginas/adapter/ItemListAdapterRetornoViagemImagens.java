/*
 * Lists image entries from a TJSONArray in a RecyclerView, with single-row highlighting. Each row
 * shows a bitmap decoded from the app's image directory and the entry's image number. Each entry
 * is read as a JSON object: its NOME field names the file and its N_IMAGEM field gives the number
 * shown. A tap stores the row position in index and rebinds every row so only that row is painted
 * blue_babe, then calls the listener given at construction.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.UIHelper;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;

public class ItemListAdapterRetornoViagemImagens extends RecyclerView.Adapter<ItemListAdapterRetornoViagemImagens.ViewHolder> {

    private Context context;
    private TJSONArray itens;
    private View.OnClickListener onClickListener;

    public ItemListAdapterRetornoViagemImagens(Context context, TJSONArray itens, View.OnClickListener onClickListener)
    {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    /**
     * Highlighted position, -1 until the first tap.
     */
    private int index = -1;
    ViewHolder holder;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_retorno_viagem_imagem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        TJSONObject item = itens.getAsJsonObject(i);
        if (item != null) {
            // Carrega a imagem salva no diretório de imagens do app.
            Bitmap imagem = BitmapFactory.decodeFile( new File( App.getDiretorioImagens(), item.getString("NOME")).getAbsolutePath());

            holder.ivImagem.setImageBitmap(imagem);
            holder.tvNumero.setText(item.getString("N_IMAGEM"));
            holder.layout.setBackgroundColor(index == i ? UIHelper.loadColor(context, R.color.blue_babe) : UIHelper.loadColor(context,R.color.transparent));
            // Tapping row 0, for example, sets index to 0 and rebinds all rows so only row 0 is
            // highlighted, and the listener then receives the row view.
            holder.layout.setOnClickListener(view -> {
                this.index = i;
                notifyDataSetChanged();
                onClickListener.onClick(view);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The array size is cast to the int count that the adapter API requires.
        return (int) itens.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView ivImagem;
        TextView tvNumero;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            ivImagem = itemView.findViewById(R.id.iv_item_list_retorno_viagem_imagem_imagem);
            tvNumero = itemView.findViewById(R.id.tv_item_list_retorno_viagem_imagem_numero);
        }
    }
}
