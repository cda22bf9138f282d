/*
 * Lets the user edit the return notes of the active trip and attach up to four return photos to
 * it, held in the four IMAGEM_RETORNO slots of a Viagem2 record. Each onResume reloads the trip
 * through DBViagem2 using the active return trip id from Global, and the trip is written back on
 * pause, back, the back button and after each photo change. Adding a photo first picks a free slot
 * in adicionarFotoClick, then launches the camera or gallery. onActivityResult hands the file to
 * trataImagem, which compresses it off the UI thread and then stores the file name in the chosen
 * slot. Removing a photo clears the slot last tapped in the list.
 */
package br.com.dravotec.wms2.paginas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagemImagens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.validacoes.FileUtil;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;

import id.zelory.compressor.Compressor;

import java.io.File;

public class PaginaRetornoViagem2Informacoes extends AppCompatActivity {

    private RecyclerView lvImagens;
    private Button btnAdicionarFoto;
    private Button btnRemoverFoto;
    private Button btnVoltar;
    private EditText etObs;
    /**
     * Slot number (1 to 4) of the list item last tapped, set in apresentarImagens;
     * removerFotoClick clears this slot.
     */
    private Integer nFoto;
    /**
     * Target slot for the photo being added, chosen in adicionarFotoClick and read in
     * onPostExecute after the image is processed; it is kept across activity recreation through
     * the saved state.
     */
    private Integer nFotoTemp;
    private ImageButton btnOpcoes;
    private Viagem2 viagem;
    private TableLayout tlButtons;

    /**
     * File the camera app is asked to write into, set in abrirCamera just before it is launched
     * and read back when the camera result arrives.
     */
    public File arquivoFoto;
    private final int REQUEST_CODE_ABRIR_CAMERA = 10;
    private final int REQUEST_CODE_ABRIR_GALERIA = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.pagina_retorno_viagem_informacoes);

        new DefaultActivityExceptionHandler(this);

        // The activity can be recreated while the camera or gallery is in front. Without restoring
        // these two values, arquivoFoto would be null when the camera result arrives, and
        // nFotoTemp would be null when onPostExecute unboxes it.
        if (savedInstanceState != null) {
            String caminhoFoto = savedInstanceState.getString("arquivoFoto");
            if (caminhoFoto != null) {
                this.arquivoFoto = new File(caminhoFoto);
            }
            if (savedInstanceState.containsKey("nFotoTemp")) {
                this.nFotoTemp = savedInstanceState.getInt("nFotoTemp");
            }
        }

        this.instanciarObjetos();
        this.eventoBotoes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.arquivoFoto != null) {
            outState.putString("arquivoFoto", this.arquivoFoto.getPath());
        }
        if (this.nFotoTemp != null) {
            outState.putInt("nFotoTemp", this.nFotoTemp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Global.verificaLogin(this);

        // The trip is reloaded on every resume, so changes saved in onPause are what the screen
        // shows on return.
        this.carregarInformacoes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // viagem is null only if the activity pauses before the first onResume has loaded it.
        if (this.viagem != null) {
            DBViagem2.gravar(this.viagem);
        }
    }

    public void instanciarObjetos() {
        this.tlButtons = (TableLayout) findViewById(R.id.tl_retorno_viagem_informacoes_notas_buttons);
        this.btnOpcoes = (ImageButton) findViewById(R.id.btn_retorno_viagem_informacoes_opcoes);
        this.btnAdicionarFoto = (Button) findViewById(R.id.btn_retorno_viagem_informacoes_adicionar_foto);
        this.btnRemoverFoto = (Button) findViewById(R.id.btn_retorno_viagem_informacoes_remover_foto);
        this.btnVoltar = (Button) findViewById(R.id.btn_retorno_viagem_informacoes_voltar);

        this.etObs = (EditText) findViewById(R.id.et_retorno_viagem_informacoes_obs);

        this.lvImagens = (RecyclerView) findViewById(R.id.lv_retorno_viagem_informacoes_imagens);
        this.lvImagens.setLayoutManager(new LinearLayoutManager(this));
        this.lvImagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        this.lvImagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // Only the button row is hidden; the options popup still offers the same three actions.
        if (Global.getGlobal().esconderBotoesAcao()) {
            this.tlButtons.setVisibility(TableLayout.GONE);
        } else {
            this.tlButtons.setVisibility(TableLayout.VISIBLE);
        }
    }

    public void eventoBotoes() {
        this.btnOpcoes.setOnClickListener(new View.OnClickListener() {
            View popupView;
            private PopupWindow popupWindow;

            @Override
            public void onClick(View v) {
                // The popup and its view are built on the first click and then reused, so later
                // clicks only toggle it: shown as a dropdown 60 px right of the button, or
                // dismissed if already showing.
                if (popupWindow == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = layoutInflater.inflate(R.layout.layout_pop_retorno_viagem_informacoes_opcoes, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                }

                popupWindow.setOnDismissListener(() -> {
                });

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(btnOpcoes, 60, 0);
                }

                // The item listeners are set again on every click; each one runs its action and
                // then closes the popup.
                TextView tvPopRetornoVoltar = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_voltar);
                TextView tvPopRetornoAdicionarImagem = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_adicionar_foto);
                TextView tvPopRetornoRemoverImagem = (TextView) popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_remover_foto);

                tvPopRetornoVoltar.setOnClickListener((views) -> {
                    voltarClick();
                    popupWindow.dismiss();
                });
                tvPopRetornoAdicionarImagem.setOnClickListener((views) -> {
                    adicionarFotoClick();
                    popupWindow.dismiss();
                });
                tvPopRetornoRemoverImagem.setOnClickListener((views) -> {
                    removerFotoClick();
                    popupWindow.dismiss();
                });
            }
        });

        this.etObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit goes straight into the loaded trip object, which is written to the
                // database on pause or exit. carregarInformacoes calls setText, which also fires
                // this listener and writes the loaded text back unchanged.
                viagem.setOBS_RETORNO(editable.toString());
            }
        });

        this.btnAdicionarFoto.setOnClickListener((view) ->
        {
            adicionarFotoClick();
        });

        this.btnRemoverFoto.setOnClickListener((view) ->
        {
            removerFotoClick();
        });

        this.btnVoltar.setOnClickListener((view) ->
        {
            voltarClick();
        });
    }

    /**
     * Saves before finishing so the notes typed since the last save are kept.
     */
    public void voltarClick() {
        DBViagem2.gravar(this.viagem);

        this.finish();
    }

    public void removerFotoClick() {
        f.exibeAlertaConfirmacao(PaginaRetornoViagem2Informacoes.this, "Tem certeza que deseja excluir?", () -> {
            // nFoto stays null until an item with a positive number is tapped.
            if (this.nFoto == null) {
                f.exibeAlerta(PaginaRetornoViagem2Informacoes.this, "Por favor, selecione um item.");
                return;
            }

            // A number outside 1 to 4 changes no slot, but the trip is still saved and the list
            // reloaded.
            if (this.nFoto == 1) {
                this.viagem.setIMAGEM_RETORNO1(null);
            } else if (this.nFoto == 2) {
                this.viagem.setIMAGEM_RETORNO2(null);
            } else if (this.nFoto == 3) {
                this.viagem.setIMAGEM_RETORNO3(null);
            } else if (this.nFoto == 4) {
                this.viagem.setIMAGEM_RETORNO4(null);
            }

            DBViagem2.gravar(this.viagem);
            carregarInformacoes();
        }, null);
    }

    public void adicionarFotoClick() {
        // Reset first so a full trip leaves it null and the add is refused below. Example: slot 1
        // holds a name and slot 2 is an empty string, so nFotoTemp becomes 2.
        this.nFotoTemp = null;

        // Picks the first free photo slot (1 to 4)
        if (this.viagem.getIMAGEM_RETORNO1() == null || this.viagem.getIMAGEM_RETORNO1().isEmpty()) {
            this.nFotoTemp = 1;
        } else {
            if (this.viagem.getIMAGEM_RETORNO2() == null || this.viagem.getIMAGEM_RETORNO2().isEmpty()) {
                this.nFotoTemp = 2;
            } else {
                if (this.viagem.getIMAGEM_RETORNO3() == null || this.viagem.getIMAGEM_RETORNO3().isEmpty()) {
                    this.nFotoTemp = 3;
                } else {
                    if (this.viagem.getIMAGEM_RETORNO4() == null || this.viagem.getIMAGEM_RETORNO4().isEmpty()) {
                        this.nFotoTemp = 4;
                    }
                }
            }
        }

        if (this.nFotoTemp == null) {
            f.exibeAlerta(PaginaRetornoViagem2Informacoes.this, "Máximo de fotos atingido");
            return;
        }

        // Saves the current trip, including unsaved note text, before another activity takes the
        // screen; onResume will reload it from the database afterwards.
        DBViagem2.gravar(this.viagem);

        // The first lambda calls abrirGaleria and the second calls abrirCamera; the two labels are
        // passed in that same order.
        f.exibeAlertaConfirmacao(PaginaRetornoViagem2Informacoes.this, "Deseja carregar foto da galeria ou tirar foto?", () -> {
            abrirGaleria();
        }, () -> {
            abrirCamera();
        }, "Galeria", "Tirar foto");
    }

    public void carregarInformacoes() {
        // Replaces the viagem field with a fresh database copy. Setting the text afterwards means
        // the text listener writes into this new object.
        this.viagem = DBViagem2.get(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
        this.apresentarImagens();
        this.etObs.setText(this.viagem.getOBS_RETORNO());
    }

    public void apresentarImagens() {
        // A new adapter is built on each reload from the trip's image array, so the list always
        // matches the current slots.
        TJSONArray conteiner = this.viagem.getJSONArrayImagens();

        ItemListAdapterRetornoViagemImagens itemListAdapterImagens = new ItemListAdapterRetornoViagemImagens(PaginaRetornoViagem2Informacoes.this, conteiner, (view) -> {
            // Reads the slot number shown in the tapped item; text that does not parse gives 0,
            // which clears the selection. Example: "3" selects slot 3.
            int numeroFoto = f.parseIntDef(((TextView) view.findViewById(R.id.tv_item_list_retorno_viagem_imagem_numero)).getText().toString(), 0);
            if (numeroFoto > 0) {
                this.nFoto = numeroFoto;
            } else {
                this.nFoto = null;
            }
        });

        this.lvImagens.setAdapter(itemListAdapterImagens);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture does nothing, and nFotoTemp keeps its value until the next
        // add resets it.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ABRIR_CAMERA) {
                // The camera has already written to arquivoFoto inside the app's image directory,
                // so the file is processed in place.
                trataImagem(this.arquivoFoto, false);
            } else if (requestCode == REQUEST_CODE_ABRIR_GALERIA) {
                // The gallery result is resolved to a file path on the device; trataImagem then
                // copies it into the image directory under a new name.
                String imagePath = FileUtil.getRealPath(this, data.getData());
                File imagem = new File(imagePath);
                trataImagem(imagem, true);
            }
        }
    }

    /**
     * confirmarImportacao true means a gallery import: a new name is built from
     * f.gerarCodigoUnico() plus ".jpg" and the output goes into App.getDiretorioImagens(). False
     * means a camera file, which keeps its own name and is overwritten by its processed version.
     */
    public void trataImagem(File imagemFonte, boolean confirmarImportacao) {
        System.gc();

        final String imagemOriginal = imagemFonte.getName();
        final String finalNomeImagem = confirmarImportacao ? f.gerarCodigoUnico() + ".jpg" : imagemOriginal;

        new AsyncTask<String, String, Boolean>() {
            ProgressDialog progressDialog;
            File imagemDestino;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(PaginaRetornoViagem2Informacoes.this);
                progressDialog.setTitle("");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Tratando foto. Aguarde alguns segundos...");
                progressDialog.show();
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);

                progressDialog.setMessage("Tratando foto. Aguarde alguns segundos... [" + text[0] + "]");
            }

            @Override
            protected Boolean doInBackground(String... args) {
                boolean sucesso = false;

                try {
                    if (confirmarImportacao) {
                        this.imagemDestino = new File(App.getDiretorioImagens(), finalNomeImagem);
                    } else {
                        this.imagemDestino = new File(imagemFonte.getPath());
                    }

                    // Scales the source to at most 800 by 800 pixels at JPEG quality 75. The
                    // bitmap is then passed through FileUtil.redimencionarBitmap before being
                    // written to the destination file.
                    Bitmap compressedImage = new Compressor(getApplicationContext()).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG).setMaxWidth(800).setMaxHeight(800).compressToBitmap(imagemFonte);

                    Bitmap bitmapEscolhida = FileUtil.redimencionarBitmap(compressedImage);

                    if (FileUtil.adicionarImagemArquivo(this.imagemDestino, bitmapEscolhida)) {
                        sucesso = true;

                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.gc();
                }

                return sucesso;
            }

            @Override
            protected void onPostExecute(Boolean sucesso) {
                super.onPostExecute(sucesso);

                progressDialog.dismiss();

                if (sucesso) {
                    if (nFotoTemp == 1) {
                        viagem.setIMAGEM_RETORNO1(finalNomeImagem);
                    } else if (nFotoTemp == 2) {
                        viagem.setIMAGEM_RETORNO2(finalNomeImagem);
                    } else if (nFotoTemp == 3) {
                        viagem.setIMAGEM_RETORNO3(finalNomeImagem);
                    } else if (nFotoTemp == 4) {
                        viagem.setIMAGEM_RETORNO4(finalNomeImagem);
                    }

                    DBViagem2.gravar(viagem);
                    carregarInformacoes();

                    f.exibeAlerta(PaginaRetornoViagem2Informacoes.this, "Foto adicionada com sucesso!");
                } else {
                    f.exibeAlerta(PaginaRetornoViagem2Informacoes.this, "Falha adicionar foto!");
                }

                // Both selections are cleared after either outcome, so a later remove needs a new
                // tap on the list.
                nFotoTemp = null;
                nFoto = null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Same save-then-finish path as voltarClick.
        DBViagem2.gravar(this.viagem);

        this.finish();
    }

    private void abrirCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // If no app can handle the capture intent, nothing happens and arquivoFoto keeps its
        // previous value.
        if (intent.resolveActivity(getPackageManager()) != null) {
            String nomeImagem = f.gerarCodigoUnico() + ".jpg";

            File arquivo = new File(App.getDiretorioImagens() + File.separator + nomeImagem);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, f.uriFromFile(this, arquivo));

            // Stored before launching so onActivityResult knows which file the camera wrote;
            // onSaveInstanceState keeps it if the activity is recreated.
            this.arquivoFoto = arquivo;
            startActivityForResult(intent, REQUEST_CODE_ABRIR_CAMERA);
        }
    }

    private void abrirGaleria() {
        // Lets the user choose any image; the chosen content URI comes back in the result intent's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_ABRIR_GALERIA);
    }
}
