/*
 * Declares one no-argument refresh() callback for implementers to provide.
 */
package com.quaverix.isi.activity_v2;

public interface BusinessMatchingFragmentWithTabInterface {
    void refresh();
}
