/*
 * Declares a fragment subclass that adds no members or behaviour.
 */
package com.quaverix.isi.activity_v2;

import androidx.fragment.app.Fragment;

public class AttendeeCertificateFragment extends Fragment {
}
