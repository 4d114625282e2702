/*
 * Loads an application's saved settings from one Windows registry key, given at construction,
 * through WindowsRegistry, and keeps them as raw strings. readRegistry fills seven fields, one per
 * named value, and echoes them to standard output. The getters then return those strings unparsed,
 * so numeric settings such as the volume or the sample-rate index must be parsed by the caller.
 * Before readRegistry runs, and for any value the query could not find or parse, the getter
 * returns null.
 */
package com.talmenix.rtc.adpcm;

import java.io.IOException;

@Deprecated
public class RegistryManager
    {
    /**
     * Registry key path that is passed unchanged to every WindowsRegistry this class creates, for
     * reads and writes alike.
     */
    private String RegFileRootKey;
    private String registryFilename;
    private String volumeMultiplierStr;
    private String volumeStr;
    private String sampleRateIndexStr;
    private String dataFormatIndexStr;
    private String initialDir;
    private String autoCheckBoxStateStr;


    public RegistryManager(String RegFileRootKey)
        {
        this.RegFileRootKey = RegFileRootKey;
        }


    public String getRegFileRootKey()
        {
        return RegFileRootKey;
        }


    public void readRegistry() throws IOException
        {
        // A fresh WindowsRegistry per call holds nothing but the key path, so repeated calls
        // re-query the registry and overwrite every field.
        WindowsRegistry winreg = new WindowsRegistry(RegFileRootKey);

        // WindowsRegistry.read catches its own failures and yields null, so a missing value leaves
        // its field null rather than reaching the IOException declared here.
        registryFilename          = winreg.read("FileName");
        volumeMultiplierStr       = winreg.read("VolumeMultiplier");
        volumeStr                 = winreg.read("VolumeUpDown");
        sampleRateIndexStr        = winreg.read("SampleRate");
        dataFormatIndexStr        = winreg.read("DataFormat");
        initialDir                = winreg.read("InitialDir");
        autoCheckBoxStateStr      = winreg.read("AutoCheckBox");

        System.out.println("registery file: " + registryFilename);
        System.out.println("registery vol mult: " + volumeMultiplierStr);
        System.out.println("registery volume: " + volumeStr);
        System.out.println("registery sample rate index: " + sampleRateIndexStr);
        System.out.println("registery data format index: " + dataFormatIndexStr);
        System.out.println("registery initial dir: " + initialDir);
        System.out.println("registery autod check box state: " + autoCheckBoxStateStr);
        System.out.println("Version: 0.0.1");
        }


    public void writeRegistry(String filename,
                              Integer volumeMultiplier,
                              Integer volume,
                              Integer sampleRate,
                              Integer dataFormat,
                              String initialDir,
                              Integer auto
    )
        {
        WindowsRegistry winreg = new WindowsRegistry(RegFileRootKey);

        winreg.write(String.class, filename);
        winreg.write(Integer.class, volumeMultiplier);
        winreg.write(Integer.class, volume);
        winreg.write(Integer.class, sampleRate);
        winreg.write(Integer.class, dataFormat);
        winreg.write(Integer.class, initialDir);
        winreg.write(String.class, auto);
        }


    /**
     * Null until readRegistry has run, and null again after a run in which this value was absent
     * or could not be parsed.
     */
    public String getRegistryFilename()
        {
        return registryFilename;
        }


    public String getVolumeMultiplierStr()
        {
        return volumeMultiplierStr;
        }


    public String getVolumeStr()
        {
        return volumeStr;
        }


    public String getSampleRateIndexStr()
        {
        return sampleRateIndexStr;
        }


    public String getDataFormatIndexStr()
        {
        return dataFormatIndexStr;
        }


    public String getInitialDir()
        {
        return initialDir;
        }


    public String getAutoCheckBoxStateStr()
        {
        return autoCheckBoxStateStr;
        }
    }
