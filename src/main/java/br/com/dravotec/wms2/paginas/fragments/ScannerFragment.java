package br.com.dravotec.wms2.paginas.fragments;

import androidx.fragment.app.Fragment;

/**
 * The type of the scannerFragment fields of the picking and counting screens. Those fields are
 * never assigned: the camera reading is done by PesquisaFragment and SimpleScannerActivity.
 */
public class ScannerFragment extends Fragment {
}
