/*
 * Shows one invoice's conference note and up to four attached photos, and lets the user add photos
 * from the gallery or remove them. Each time the screen resumes, the invoice is looked up by the
 * active invoice id, and the note field and photo list are rebuilt from it; salvar is called on it
 * on pause, on back and after each change. Adding a photo runs in steps: adicionarFotoClick puts
 * the free slot in nFotoTemp and opens the gallery, onActivityResult turns the picked URI into a
 * file path, and trataImagem compresses the image in the background and then writes its generated
 * file name into that slot. Removing a photo uses nFoto, which is set when a list row is tapped.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBNotaFiscal;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscal;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterNotaImagens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.validacoes.FileUtil;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;

import id.zelory.compressor.Compressor;

import java.io.File;

public class PaginaNotaInformacoes extends AppCompatActivity {
    private TableLayout tlButtons;
    private ImageButton btnOpcoes;
    private Button btnAdicionarFoto;
    private Button btnRemoverFoto;
    private Button btnVoltar;
    private EditText etObs;
    private RecyclerView lvImagens;

    private NotaFiscal nota;
    private String caminhoArquivoFoto;
    /**
     * Request code sent to the gallery and checked in onActivityResult to recognise its result.
     */
    private final int REQUEST_CODE_GALLERIA = 1;
    /**
     * nFoto is the slot (1 to 4) of the tapped list row, or null if no row is selected; nFotoTemp
     * is the slot picked for the photo now being added, and is null outside an add.
     */
    private Integer nFoto, nFotoTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nFotoTemp is restored first so that a gallery result arriving after the activity was
        // recreated still knows which slot to fill.
        if (savedInstanceState != null && savedInstanceState.containsKey("nFotoTemp")) {
            nFotoTemp = savedInstanceState.getInt("nFotoTemp");
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();
        setContentView(R.layout.pagina_nota_informacoes);

        new DefaultActivityExceptionHandler(this);
        instanciarObjetos();
        eventoBotoes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending slot is kept, because the gallery may be open when the system saves
        // state; nFoto is not saved.
        if (nFotoTemp != null) outState.putInt("nFotoTemp", nFotoTemp);
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.verificaLogin(this);
        // The invoice is reloaded from the database on every resume; onPause saved the edits.
        carregarInformacoes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // nota is still null if the screen pauses before the first onResume has loaded it.
        if (nota != null) {
            nota.salvar();
        }
    }

    public void instanciarObjetos() {
        tlButtons = findViewById(R.id.tl_nota_informacoes_notas_buttons);
        btnOpcoes = findViewById(R.id.btn_nota_informacoes_opcoes);
        btnAdicionarFoto = findViewById(R.id.btn_nota_informacoes_adicionar_foto);
        btnRemoverFoto = findViewById(R.id.btn_nota_informacoes_remover_foto);
        btnVoltar = findViewById(R.id.btn_nota_informacoes_voltar);
        etObs = findViewById(R.id.et_nota_informacoes_obs);

        //Lista de Imagens
        lvImagens = findViewById(R.id.lv_nota_informacoes_imagens);
        lvImagens.setLayoutManager(new LinearLayoutManager(this));
        lvImagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
        lvImagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

        // The global flag decides whether the button table is shown at all; the options popup is
        // the other way to reach the same actions.
        if (Global.getGlobal().esconderBotoesAcao()) {
            tlButtons.setVisibility(View.GONE);
        } else {
            tlButtons.setVisibility(View.VISIBLE);
        }
    }

    public void eventoBotoes() {
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            private PopupWindow popupWindow;
            View popupView;

            @Override
            public void onClick(View v) {
                // The popup is inflated once per listener and then reused, so a second tap on the
                // button closes it instead of opening a second one.
                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(R.layout.layout_pop_nota_informacoes_opcoes, null);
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

                // click listeners
                TextView btnVoltar = popupView.findViewById(R.id.tv_popup_nota_informacoes_voltar);
                TextView btnAdicionarFoto = popupView.findViewById(R.id.tv_popup_nota_informacoes_adicionar_foto);
                TextView btnRemoverFoto = popupView.findViewById(R.id.tv_popup_nota_informacoes_remover_foto);

                btnVoltar.setOnClickListener(v12 -> {
                    voltarClick();
                    popupWindow.dismiss();
                });

                btnAdicionarFoto.setOnClickListener(v1 -> {
                    adicionarFotoClick();
                    popupWindow.dismiss();
                });

                btnRemoverFoto.setOnClickListener(v13 -> {
                    removerFotoClick();
                    popupWindow.dismiss();
                });
            }
        });

        etObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when carregarInformacoes calls setText, so nota must already be
                // assigned by then, which carregarInformacoes does first.
                nota.setOBS_CONFERENCIA(s.toString());
            }
        });

        btnAdicionarFoto.setOnClickListener(view -> adicionarFotoClick());

        btnRemoverFoto.setOnClickListener(view -> removerFotoClick());

        btnVoltar.setOnClickListener(view -> voltarClick());
    }

    public void adicionarFotoClick() {
        // The first empty slot in order 1 to 4 is chosen; for example, with IMAGEM1 set and
        // IMAGEM2 null or empty, nFotoTemp becomes 2.
        nFotoTemp = null;
        if (nota.getIMAGEM1() == null || nota.getIMAGEM1().isEmpty()) {
            nFotoTemp = 1;
        } else if (nota.getIMAGEM2() == null || nota.getIMAGEM2().isEmpty()) {
            nFotoTemp = 2;
        } else if (nota.getIMAGEM3() == null || nota.getIMAGEM3().isEmpty()) {
            nFotoTemp = 3;
        } else if (nota.getIMAGEM4() == null || nota.getIMAGEM4().isEmpty()) {
            nFotoTemp = 4;
        }

        // All four slots are filled, so the gallery is not opened.
        if (nFotoTemp == null) {
            f.exibeAlerta(this, "Máximo de fotos excedido");
            return;
        }

        // salvar is called before leaving for the gallery because the activity may be recreated
        // and onResume reloads the invoice.
        nota.salvar();

        Intent galleriaIntent = new Intent(Intent.ACTION_PICK);
        galleriaIntent.setType("image/*");
        startActivityForResult(galleriaIntent, REQUEST_CODE_GALLERIA);
    }

    public void removerFotoClick() {
        // The selection check runs only after the user confirms, so an unselected delete shows two
        // dialogs in a row.
        f.exibeAlertaConfirmacao(this, "Tem certeza que deseja excluir?", () -> {
            if (nFoto == null) {
                f.exibeAlerta(PaginaNotaInformacoes.this, "Por favor, selecione um item.");
            } else {
                // Clearing the slot and then reloading rebuilds the adapter, so the removed image
                // drops out of the list.
                if (nFoto == 1) nota.setIMAGEM1(null);
                else if (nFoto == 2) nota.setIMAGEM2(null);
                else if (nFoto == 3) nota.setIMAGEM3(null);
                else if (nFoto == 4) nota.setIMAGEM4(null);

                nota.salvar();
                carregarInformacoes();
            }
        }, null);
    }

    public void voltarClick() {
        nota.salvar();
        finish();
    }

    public void carregarInformacoes() {
        // The invoice is replaced with a fresh lookup, so anything set on the old object without
        // salvar is lost.
        nota = DBNotaFiscal.getNotaFiscal(Global.getGlobal().getEmpresa().getNOTA_FISCAL_ATIVA());

        apresentarImagens();

        etObs.setText(nota.getOBS_CONFERENCIA());
    }

    public void apresentarImagens() {
        // The adapter is rebuilt from scratch on each load, so the list always matches the
        // invoice's current slots.
        TJSONArray imagens = nota.getJSONArrayImagens();

        ItemListAdapterNotaImagens meuAdapter = new ItemListAdapterNotaImagens(PaginaNotaInformacoes.this, imagens, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvNFoto = view.findViewById(R.id.tv_item_list_nota_imagem_numero);
                // The slot number is read back from the row's number label; text that does not
                // parse gives 0, which clears the selection.
                int nFoto = f.parseIntDef(tvNFoto.getText().toString(), 0);
                if (nFoto > 0) {
                    PaginaNotaInformacoes.this.nFoto = nFoto;
                } else {
                    PaginaNotaInformacoes.this.nFoto = null;
                }
            }
        });
        lvImagens.setAdapter(meuAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns another result code and is ignored; nFotoTemp then stays set
        // until the next add resets it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERIA) {
                caminhoArquivoFoto = FileUtil.getRealPath(this, data.getData());

                trataImagem(new File(caminhoArquivoFoto));
            }
        }
    }

    public void trataImagem(File file) {
        System.gc();
        // A unique code gives each stored photo its own file name, so a new photo never overwrites
        // an older one in the image directory.
        final String codigo = f.gerarCodigoUnico();
        final String nameFoto = codigo + ".jpg";

        new AsyncTask<String, String, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(PaginaNotaInformacoes.this);
                progressDialog.setTitle("");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Tratando foto. Aguarde alguns segundos...");
                progressDialog.show();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                progressDialog.setMessage("Tratando foto. Aguarde alguns segundos... [" + values[0] + "]");
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    File destino = new File(App.getDiretorioImagens(), nameFoto);
                    // The image is first compressed to a JPEG at quality 75, bounded by 800 by
                    // 800, then passed to FileUtil.redimencionarBitmap before being written to
                    // destino.
                    Bitmap arquivo = new Compressor(getApplicationContext())
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setMaxWidth(800)
                            .setMaxHeight(800)
                            .compressToBitmap(file);

                    arquivo = FileUtil.redimencionarBitmap(arquivo);

                    // Success is true only when the bitmap is written to the file; any exception
                    // is printed and gives false.
                    if (FileUtil.adicionarImagemArquivo(destino, arquivo)) {
                        System.gc();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.gc();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean code) {
                super.onPostExecute(code);
                progressDialog.dismiss();
                if (code) {
                    // The file name goes into the slot chosen in adicionarFotoClick, then salvar
                    // is called and the screen is reloaded so the new photo appears.
                    if (nFotoTemp == 1) nota.setIMAGEM1(nameFoto);
                    else if (nFotoTemp == 2) nota.setIMAGEM2(nameFoto);
                    else if (nFotoTemp == 3) nota.setIMAGEM3(nameFoto);
                    else if (nFotoTemp == 4) nota.setIMAGEM4(nameFoto);

                    nota.salvar();
                    carregarInformacoes();
                    f.exibeAlerta(PaginaNotaInformacoes.this, "Foto adicionada com sucesso!");
                } else f.exibeAlerta(PaginaNotaInformacoes.this, "Falha adicionar foto!");
                // Both slot markers are cleared whether the photo was saved or not, which ends the
                // add and drops any row selection.
                nFotoTemp = null;
                nFoto = null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key calls salvar first, as the Back button does.
        nota.salvar();
        finish();
    }
}
