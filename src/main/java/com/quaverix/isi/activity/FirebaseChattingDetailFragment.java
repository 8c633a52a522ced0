package com.quaverix.isi.activity;

import androidx.fragment.app.Fragment;

/**
 * Adds no fields or overrides to Fragment.
 */
public class FirebaseChattingDetailFragment extends Fragment {
}
