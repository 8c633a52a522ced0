package com.quaverix.isi.activity;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Day pages of the session and my-agenda tabs; same arguments as the agenda pages.
 */
class SessionMainFragmentWithTabAdapter extends AgendaFragmentWithTabAdapter {
    SessionMainFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId) {
        super(fm, context, selectedEventId);
    }
}
