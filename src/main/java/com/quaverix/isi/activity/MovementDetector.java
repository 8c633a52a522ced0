/*
 * Listens for sensor events and, only while an OnMoveListener is set, computes the magnitude of
 * the three-axis vector in event.values and logs it at debug level. The listener only controls
 * whether that work happens.
 */
package com.quaverix.isi.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class MovementDetector implements SensorEventListener {

  protected final String TAG = getClass().getSimpleName();

  private OnMoveListener mListener;

  /* ============ Listener ============ */

  public void setOnMoveListener(OnMoveListener pListener) {
    mListener = pListener;
  }

  public interface OnMoveListener { void onMove(int pValue); }

  @Override public void onSensorChanged(SensorEvent event) {
  if(mListener != null) {
    // Magnitude of the acceleration vector over X, Y and Z
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];

    // Despite its name, this holds the square root of the sum of squares, i.e. the vector length:
    // x=3, y=4, z=0 gives 5.
    float sumOfSquares = (float) Math.sqrt(x * x + y * y + z * z);

    Log.d(TAG, String.valueOf(sumOfSquares));
  }
}

  @Override public void onAccuracyChanged(Sensor sensor, int i) {

  }
}
