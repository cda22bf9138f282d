/*
 * Shows a list of SecaoProd2 products in the item_list_secao_itens layout, filling codes,
 * description, EAN with unit and DUN14 with conversion factor, and loading a picture when the
 * product names one. For the picture, each bind builds a File under App.getDiretorioImagens() and
 * an anonymous DownloadImagemTask subclass. Only when that task's onPostExecute receives true does
 * it pass the file, the image name and Glide RequestOptions to f.carregarImagem together with the
 * row's ImageView. Row clicks go to the one listener given at construction.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.SecaoProd2;
import br.com.dravotec.wms2.comunicacao.DownloadImagemTask;
import br.com.dravotec.wms2.validacoes.f;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class ItemListAdapterSecaoItens extends RecyclerView.Adapter<ItemListAdapterSecaoItens.ViewHolder> {
    /**
     * Passed both to DownloadImagemTask and to f.carregarImagem.
     */
    private Activity context;
    private List<SecaoProd2> itens;
    private View.OnClickListener onClickListener;

    public ItemListAdapterSecaoItens(Activity context, List<SecaoProd2> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    ViewHolder holder;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_secao_itens, parent, false);

        return new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so the anonymous task below can read it after this method has returned.
        final SecaoProd2 finalItem = itens.get(position);

        if( itens != null ) {
            holder.cod_prod.setText(finalItem.getCOD_PROD());
            holder.descricao.setText(finalItem.getProduto().getDescProd());
            holder.codigo.setText(finalItem.getCOD_PROD());
            holder.ean13.setText(finalItem.getProduto().getEAN() + " " + finalItem.getProduto().getUNIDADE());
            holder.dun14.setText(finalItem.getProduto().getDUN14() + " x" + (int) finalItem.getProduto().getQTD_CONV());

            // Carregar imagem do produto
            if (finalItem.getProduto().getIMAGEM()!= null && !finalItem.getProduto().getIMAGEM().isEmpty()) {
                // Target path: the image name resolved inside the app's image directory; the same
                // File is given to the task and to the loader.
                File arquivo = new File(App.getDiretorioImagens(), finalItem.getProduto().getIMAGEM());

                    // An anonymous subclass lets the completion step reach this row's holder and
                    // item; with no image name no task is created and the ImageView is left as it
                    // was.
                    new DownloadImagemTask(context, arquivo, finalItem.getProduto().getIMAGEM()) {
                        @Override
                        protected void onPostExecute(Boolean retorno) {
                            // Base onPostExecute runs first, before the image is loaded.
                            super.onPostExecute(retorno);
                             // Loads the picture only when the task reports true; on false nothing
                             // is loaded for this row.
                             if (retorno) {
                                        // Decodes in ARGB_8888 and downsamples to fit the view
                                        // centered. Glide keeps no disk cache, so the file is read
                                        // again on each load. The gray color shows while loading,
                                        // imagem_indisponivel shows if loading fails, and the fade
                                        // animation is skipped.
                                        RequestOptions options = new RequestOptions()
                                                .format(DecodeFormat.PREFER_ARGB_8888)
                                                .downsample(DownsampleStrategy.FIT_CENTER)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .encodeFormat(Bitmap.CompressFormat.JPEG)
                                                .placeholder(R.color.gray)
                                                .error(R.drawable.imagem_indisponivel)
                                                .dontAnimate();
                                        // The qualified this names the adapter's Activity from
                                        // inside the anonymous class.
                                        f.carregarImagem(ItemListAdapterSecaoItens.this.context, arquivo, finalItem.getProduto().getIMAGEM(), holder.imagem, options, finalItem.getProduto().getIMAGEM());
                                        // Asks the ImageView to redraw once the load is issued.
                                        holder.imagem.invalidate();
                                }


                        }
                    };
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod, descricao, ean13, dun14, codigo;
        ImageView imagem;

        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            imagem = (ImageView) itemView.findViewById(R.id.iv_item_list_secao_itens_imagem);
            cod_prod = (TextView) itemView.findViewById(R.id.tv_item_list_secao_itens_cod_prod);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_secao_itens_descricao);
            ean13 = (TextView) itemView.findViewById(R.id.tv_item_list_secao_itens_ean13);
            dun14 = (TextView) itemView.findViewById(R.id.tv_item_list_secao_itens_dun14);
            codigo = (TextView) itemView.findViewById(R.id.tv_item_list_secao_itens_codigo);

            // Taps anywhere on the row reach the shared listener.
            itemView.setOnClickListener(onClickListener);
        }
    }
}
