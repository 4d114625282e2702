/*
 * Declares reading a string by id and writing an object alongside a Class.
 */
package com.talmenix.rtc.adpcm;

public interface MetaDataRegistry {
	public String read(String id);
	public void write(Class<?> c, Object object);
}
