/*
 * Scans a barcode with the camera and hands the first one detected back to the calling activity.
 * onCreate builds a BarcodeDetector and a CameraSource. The camera starts once the preview surface
 * exists, after asking for CAMERA permission with request code 5 if needed, and stops when the
 * surface is destroyed. A non-empty detection puts the Barcode in the result intent under
 * "barcode" with CommonStatusCodes.SUCCESS and finishes. A denied permission or a failed camera
 * start shows a toast and finishes.
 */
package com.quaverix.isi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quaverix.isi.R;

import java.io.IOException;

public class ScanBarCodeActivity extends AppCompatActivity {
    SurfaceView cameraPreview;
    CameraSource cameraSource;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        mContext = getApplicationContext();
        cameraPreview = (SurfaceView) findViewById(R.id.scan_barcode_surfaceView);
        createCameraSource();
    }
    private void createCameraSource(){
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1000000, 1000000)
                .build();
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without permission the camera is not started here; onRequestPermissionsResult
                // starts it after the user answers the code 5 request.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(ScanBarCodeActivity.this, new String[]{Manifest.permission.CAMERA}, 5);
                }else{
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException | RuntimeException e) {
                        onCameraStartFailed(e);
                    }
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                // Only the first entry of the detections is returned and any others are ignored;
                // empty frames keep the scanner running.
                if (qrcodes.size() > 0){
                    Intent intent = new Intent();
                    intent.putExtra("barcode", qrcodes.valueAt(0));
                    setResult(CommonStatusCodes.SUCCESS, intent);
                    finish();
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 5: {
                // An empty grantResults array, as when the request is cancelled, is handled like a
                // denial in the else branch.
                if ((grantResults.length > 0)&&(grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                            ) {
                        Toast.makeText(mContext, "You need permission to use scanner", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException | RuntimeException e) {
                        onCameraStartFailed(e);
                    }
                }else{
                    Toast.makeText(mContext, "You need permission to use scanner", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
    /**
     * Shared failure path for both camera start sites: it logs, tells the user and closes the
     * scanner without setting a result.
     */
    private void onCameraStartFailed(Exception e) {
        e.printStackTrace();
        Toast.makeText(mContext, "Unable to start camera", Toast.LENGTH_SHORT).show();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release() frees both the camera and the detector attached to this source.
        if (cameraSource != null) {
            // Stops the camera and releases the camera and detector resources.
            cameraSource.release();
        }
    }
}
