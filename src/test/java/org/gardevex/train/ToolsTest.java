/*
 * Runs the command-line tools. The parser runs in a child JVM, and its printed records and exit
 * codes are checked; TCPSend runs in-process against a local server socket.
 */
package org.gardevex.train;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talmenix.rtc.adpcm.TestFiles;

class ToolsTest {

	@TempDir
	Path dir;

	/**
	 * Starts a child JVM with the same java executable and target/classes as the class path;
	 * stderr is merged so every printed line lands in the one stream the test reads.
	 */
	private static Process run(String mainClass, String... args) throws Exception {
		String javaCommand = ProcessHandle.current().info().command().get();
		ProcessBuilder pb = new ProcessBuilder(javaCommand, "-cp", "target/classes", mainClass);
		pb.command().addAll(List.of(args));
		return pb.redirectErrorStream(true).start();
	}

	@Test
	void parserPrintsEachUsedRecord() throws Exception {
		Process p = run("org.gardevex.train.MTHSoundFileParser", TestFiles.write(dir, "engine.mth", TestFiles.mth(false)).toString());
		String out = new String(p.getInputStream().readAllBytes());
		// Output is read fully before waitFor. Clips are numbered from 1 over used records only,
		// so record 3 prints as Clip 2 and the PS2 file has no Clip 3.
		assertEquals(0, p.waitFor());
		assertTrue(out.contains("====> Clip 1\nStart(0) address ==> 0x00008000\nEnd address =======> 0x00008063\n"), out);
		assertTrue(out.contains("====> Clip 2\nStart(0) address ==> 0x000080e8\nStart(1) address ==> 0x0000814c\n"
				+ "Start(2) address ==> 0x0000811a\nEnd address =======> 0x000081b0\nMystery bytes =====> 0x0a 0x12 0x34\n"
				+ "Last byte =========> 0x13\nClip length =======> 201\n"), out);
		assertTrue(out.contains("Clip length =======> 100\n"), out);
		assertTrue(!out.contains("====> Clip 3"), out);

		// Without an argument the parser prints only this one message and exits with status 1.
		p = run("org.gardevex.train.MTHSoundFileParser");
		assertEquals("Need .mth sound file to proceed.\n", new String(p.getInputStream().readAllBytes()));
		assertEquals(1, p.waitFor());
	}

	@Test
	void tcpSendDeliversTheWholeFile() throws Exception {
		byte[] data = new byte[100000];
		new Random(3).nextBytes(data);
		// TCPSend.main runs before accept, so its connection waits in the server's backlog;
		// readAllBytes reads until the sender closes, and all 100000 bytes must match.
		try (ServerSocket server = new ServerSocket(8089)) {
			TCPSend.main(new String[] {TestFiles.write(dir, "packet.bin", data).toString()});
			try (Socket peer = server.accept(); InputStream in = peer.getInputStream()) {
				assertArrayEquals(data, in.readAllBytes());
			}
		}
	}
}
