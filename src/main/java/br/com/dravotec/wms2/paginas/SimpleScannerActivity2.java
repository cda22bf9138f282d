package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Same behaviour as SimpleScannerActivity: one barcode is read, returned with RESULT_OK, and the
 * activity closes.
 */
public class SimpleScannerActivity2 extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private final String TAG = "SCANNER_ACTIVITY";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getText()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString());

        // Same extra keys as SimpleScannerActivity, so callers can read either activity the same
        // way.
        Intent data = new Intent();
        data.putExtra("resultado", rawResult.getText());
        data.putExtra("type", rawResult.getBarcodeFormat().toString());
        setResult(RESULT_OK, data);

        // Stops decoding before closing, so only one result is ever delivered.
        mScannerView.stopCamera();
        finish();
    }
}
