/*
 * Shows a live camera preview and hands the first barcode found back to the calling activity as a
 * result. A barcode detector is attached to a camera source that draws into the preview surface.
 * The camera starts once the surface exists and camera permission is held. If permission is
 * missing, it is requested with code 5 and the camera is started from the permission callback
 * instead. A failed start or a denied permission shows a toast and finishes the activity. The
 * camera stops when the surface is destroyed and is released in onDestroy.
 */
package com.quaverix.isi.activity_v2;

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

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quaverix.isi.R;

import java.io.IOException;

public class ScanBarCodeActivity extends AppCompatActivity{

    SurfaceView cameraPreview;
    CameraSource cameraSource;
    /**
     * Application context set in onCreate; it is used only for the toasts shown just before the
     * activity finishes.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        mContext = getApplicationContext();

        cameraPreview = findViewById(R.id.scan_barcode_surfaceView);

        // Must run after cameraPreview is found, because createCameraSource registers its callback
        // on that view's holder.
        createCameraSource();


    }

    private void createCameraSource(){
        // The detector gets frames from the camera source built below, and its results go to the
        // processor set at the end of this method.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1000000, 1000000)
                .build();

        //surface holder
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                //ask for permission
                if (ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                        android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Code 5 must match the check in onRequestPermissionsResult, which starts the
                    // camera itself once access is granted.
                    ActivityCompat.requestPermissions(ScanBarCodeActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            5);
                }else{
                    try{
                        // The camera starts here, inside surfaceCreated, because only now does the
                        // holder have a surface to draw on.
                        cameraSource.start(cameraPreview.getHolder());
                    }catch (IOException | RuntimeException e){
                        // An IOException and a RuntimeException from start both take the same
                        // path, which ends the activity.
                        onCameraStartFailed(e);
                    }
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // This only stops the preview and detection; the camera and detector are freed
                // later by release in onDestroy.
                cameraSource.stop();
            }
        });



        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are ignored, so scanning goes on. If one frame holds
                // several codes, only the one at index 0 is returned.
                if(barcodes.size() > 0){
                    Intent intent = new Intent();
                    // The caller reads the detected Barcode object from the extra keyed "barcode".
                    intent.putExtra("barcode", barcodes.valueAt(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the request made in surfaceCreated uses code 5.
        if(requestCode == 5) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(mContext, "You need permission to use scanner", Toast.LENGTH_SHORT).show();
                    finish();
                }
                // The camera is started here because surfaceCreated has already run without
                // permission and will not try again.
                try{
                    cameraSource.start(cameraPreview.getHolder());
                }catch (IOException | RuntimeException e){
                    onCameraStartFailed(e);
                }

            } else {
                // A denied or cancelled request finishes without setResult, so the caller gets
                // RESULT_CANCELED and no barcode.
                Toast.makeText(mContext, "You need permission to use scanner", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Failure path shared by both start sites: it logs the trace, tells the user, and closes the
     * scanner.
     */
    private void onCameraStartFailed(Exception e) {
        e.printStackTrace();
        Toast.makeText(mContext, "Unable to start camera", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because cameraSource is assigned only in createCameraSource.
        if (cameraSource != null) {
            // Stops the camera and releases the camera and detector resources.
            cameraSource.release();
        }
    }
}
