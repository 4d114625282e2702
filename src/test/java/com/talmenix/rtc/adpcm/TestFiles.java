package com.talmenix.rtc.adpcm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;

/**
 * Writes the .mth files the tests read, and runs code on the JavaFX thread.
 */
public class TestFiles {

	private static boolean fxStarted = false;

	/**
	 * A PS2 file: record 0 is a plain ADPCM clip (code 0x0B, 100 bytes from 0x8000), record 3 has
	 * repeats (code 0x13, 200 bytes from 33000, subclip 33050..33100), the rest are unused. With
	 * ps3 set, record 5 is a 24-bit PCM clip (code 0x83, 99 bytes from 33300).
	 */
	public static byte[] mth(boolean ps3) {
		byte[] file = new byte[34000];
		new Random(7).nextBytes(file);
		Arrays.fill(file, 256, 4336, (byte) 0xFF);
		record(file, 0, new int[] {32768}, 0x050010, 32867, 0x0B);
		record(file, 3, new int[] {33000, 33100, 33050}, 0x0A1234, 33200, 0x13);
		if (ps3) {
			record(file, 5, new int[] {33300}, 0, 33398, 0x83);
		}
		return file;
	}

	private static void record(byte[] file, int index, int[] starts, int smInit, int end, int code) {
		ByteBuffer b = ByteBuffer.wrap(file, 256 + index * 16, 16);
		for (int s = 0; s < 3; s++) {
			putAddress(b, s < starts.length ? starts[s] : -1);
		}
		b.put((byte) (smInit >> 16)).put((byte) (smInit >> 8)).put((byte) smInit);
		putAddress(b, end);
		b.put((byte) code);
	}

	private static void putAddress(ByteBuffer b, int address) {
		if (address < 0) {
			b.put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF);
			return;
		}
		int offset = ((address - 32768) % 32768) * 2;
		b.put((byte) ((address - 32768) / 32768 + 1)).put((byte) (offset >> 8)).put((byte) offset);
	}

	public static Path write(Path dir, String name, byte[] data) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, data);
		return file;
	}

	public static Path zip(Path dir, String name, String entryName, byte[] data) throws IOException {
		Path file = dir.resolve(name);
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(file))) {
			zos.putNextEntry(new ZipEntry("readme.txt"));
			zos.write("not this one".getBytes());
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(data);
		}
		return file;
	}

	public static synchronized <T> T onFx(Callable<T> task) throws Exception {
		if (!fxStarted) {
			Platform.startup(() -> {});
			Platform.setImplicitExit(false);
			fxStarted = true;
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}
}
