/*
 * Declares the callbacks through which views hand a selected common time slot, or an itinerary
 * entry together with a context, back to an implementing screen; the time slot popup adapter calls
 * setSelectedTimeSlot when a row is tapped.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;

import com.quaverix.isi.LocalVariable;

public interface ItinerarySingleViewFragmentInterface {
    void setSelectedTimeSlot(LocalVariable.matchMakingCommonTimeSlot obj);
    void showRating(LocalVariable.myItineraryObj2 obj, Context mContext, Activity mActivity);
    void startQRCodeScanner(LocalVariable.myItineraryObj2 obj,Context mContext);
    void setNotShow(LocalVariable.myItineraryObj2 obj,Context mContext);
    void submitMatchMatchingStatus(int type,LocalVariable.myItineraryObj2 obj,Context mContext);
}
