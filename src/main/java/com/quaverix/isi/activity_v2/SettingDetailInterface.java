/*
 * Callback used to save a chosen language as a code and a display name.
 */
package com.quaverix.isi.activity_v2;

public interface SettingDetailInterface {
    void storeLanguage(String languageCode, String languageName);
}
