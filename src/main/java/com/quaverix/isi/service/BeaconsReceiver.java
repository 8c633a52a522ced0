/*
 * Listens for Bluetooth adapter state broadcasts. When Bluetooth starts turning off on API 18 or
 * later, it stops the service held in the static estimoteServiceIntent and clears that field, so
 * the service is not stopped twice. Other states and other actions are ignored.
 */
package com.quaverix.isi.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BeaconsReceiver extends BroadcastReceiver {

    Context mContext;
    public static Intent estimoteServiceIntent;

    public BeaconsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so the private handler can call stopService with the context that received the
        // broadcast.
        mContext = context;

            BeaconsIntent(intent, "bluetooth");
    }

    private void BeaconsIntent(Intent intent, String appTag) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            // ERROR is the default when the extra is missing; it matches no case, so nothing
            // happens.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
            {
                case BluetoothAdapter.STATE_OFF:
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        if(estimoteServiceIntent != null) {
                            mContext.stopService(estimoteServiceIntent);
                            estimoteServiceIntent = null;
                        }
                    }
                    break;

                case BluetoothAdapter.STATE_ON:
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
            }
        }
    }

}
