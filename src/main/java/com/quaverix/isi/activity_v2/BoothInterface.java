/*
 * Declares no methods; BoothFragment implements it and hands itself to BoothAdapter.
 */
package com.quaverix.isi.activity_v2;

public interface BoothInterface {
}
