/*
 * Remembers the last sound file and the last image file across runs in the user's java.util.prefs
 * store, under a node named after this class. The getters return an empty string when nothing was
 * saved.
 */
package com.talmenix.rtc.adpcm;

import java.util.prefs.Preferences;

public class SoundFilePreferences
    {
    private Preferences prefs;


    public SoundFilePreferences()
        {
        prefs = Preferences.userRoot().node(this.getClass().getName());
        }


    public String getLastSoundFile()
        {
        return prefs.get("LastSoundFile", "");
        }


    public String getLastImageFile()
        {
        return prefs.get("LastImageFile", "");
        }


    public void saveLastSoundFile(String lastSoundFile)
        {
        String fileOfInterest = "";
        if (lastSoundFile != null)
            {
            fileOfInterest = lastSoundFile;
            }
        // Preferences.put rejects a null value, so null is stored as the empty string, which the
        // getters also return when nothing is set.
        prefs.put("LastSoundFile", fileOfInterest);
        }


    public void saveLastImageFile(String canonicalPath)
        {
        String fileOfInterest = "";
        if (canonicalPath != null)
            {
            fileOfInterest = canonicalPath;
            }
        prefs.put("LastImageFile", fileOfInterest);
        }
    }
