/*
 * Declares one lookup from an exhibitor id to a list of string ids.
 */
package com.quaverix.isi.activity;

import java.util.ArrayList;

public interface ExhibitorInterface {

    ArrayList<String> subExhibitorIdList(String exhibitorId);
}
