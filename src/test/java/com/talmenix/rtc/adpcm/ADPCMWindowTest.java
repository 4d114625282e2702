/*
 * Drives the ADPCM window end to end. Each test builds a fresh Stage through open() and usually
 * analyzes a generated .mth file. It then presses buttons, edits the table or fires window events.
 * It checks the table, the messages, the dialogs, the files Save writes under clipdata, and the
 * bytes that reach target/audio-out.raw once the clip is closed. Most UI actions go through
 * TestFiles.onFx, which blocks the test thread until the task has run on the JavaFX thread.
 * Expected audio is rebuilt independently with decode, littleEndian and stereo, so the player's
 * output is compared byte for byte.
 */
package com.talmenix.rtc.adpcm;

import static com.talmenix.rtc.adpcm.TestFiles.onFx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import javax.sound.sampled.Clip;

class ADPCMWindowTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test; the .mth files, the zips and the
	 * clipdata folder that Save creates beside the sound file all live there.
	 */
	@TempDir
	Path dir;

	private Stage stage;

	/**
	 * One application object per test instance; player() and clip() read its fields by reflection,
	 * so they see the same player this window uses.
	 */
	private ADPCM app = new ADPCM();

	/**
	 * Starts the application on a new Stage on the JavaFX thread and returns its scene; it also
	 * stores stage so close() can hide it afterwards.
	 */
	private Scene open() throws Exception {
		return onFx(() -> {
			stage = new Stage();
			app.start(stage);
			return stage.getScene();
		});
	}

	/**
	 * Blank preferences are saved after every test so the next start neither loads a remembered
	 * image nor a remembered sound file; startShowsRememberedImageFromZip sets its own value
	 * before open.
	 */
	@AfterEach
	void close() throws Exception {
		new SoundFilePreferences().saveLastImageFile("");
		new SoundFilePreferences().saveLastSoundFile("");
		onFx(() -> { stage.hide(); return null; });
	}

	/**
	 * Finds a button by its exact text; get() throws when none matches, which is how
	 * startShowsButtonsAndTable checks that each label exists.
	 */
	private static Button button(Scene scene, String text) {
		return (Button) scene.getRoot().lookupAll(".button").stream()
				.filter(n -> n instanceof Button && text.equals(((Button) n).getText())).findFirst().get();
	}

	@SuppressWarnings("unchecked")
	private static TableView<ClipDescription> table(Scene scene) {
		return (TableView<ClipDescription>) scene.getRoot().lookup(".table-view");
	}

	/**
	 * Opens the window, types the path into the file-name field and fires Analyze, all in one FX
	 * task; callers read the table and messages straight after, with no waiting.
	 */
	private Scene analyze(Path file) throws Exception {
		Scene scene = open();
		onFx(() -> {
			// The file-name field is picked as the text field at layoutY 39.0, so moving it in the
			// layout breaks this lookup.
			TextField name = (TextField) scene.getRoot().lookupAll(".text-field").stream()
					.filter(n -> n instanceof TextField && n.getLayoutY() == 39.0).findFirst().get();
			name.setText(file.toString());
			button(scene, "Analyze").fire();
			return null;
		});
		return scene;
	}

	private static String messages(Scene scene) throws Exception {
		return onFx(() -> ((TextArea) scene.getRoot().lookup(".text-area")).getText());
	}

	private void select(Scene scene, int row) throws Exception {
		onFx(() -> { table(scene).getSelectionModel().select(row); return null; });
	}

	@Test
	void startShowsButtonsAndTable() throws Exception {
		Scene scene = open();
		assertEquals(1030.0, scene.getWidth());
		assertEquals(960.0, scene.getHeight());
		for (String text : new String[] {"Analyze", "New Sound File", "Play", "Stop", "Pause", "Save", "Clear", "Add Image"}) {
			button(scene, text);
		}
		assertEquals(List.of("Index(0x)", "Start(0x)", "End(0x)", "Start Rep(0x)", "End Rep(0x)", "SM Init", "Length",
				"Data", "Rate", "Format"), table(scene).getColumns().stream().map(c -> c.getText()).toList());
		assertTrue(scene.getRoot().lookupAll(".image-view").isEmpty());
	}

	@Test
	void startShowsRememberedImageFromZip() throws Exception {
		// A 40 by 30 JPEG is stored in a zip behind a readme.txt entry and saved as the last image
		// file before open, so start must load that entry and not the first one.
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		new SoundFilePreferences().saveLastImageFile(TestFiles.zip(dir, "pics.zip", "engine.JPG", jpg.toByteArray()).toString());
		Scene scene = open();
		ScrollPane pane = (ScrollPane) scene.getRoot().lookupAll(".scroll-pane").stream()
				.filter(n -> ((ScrollPane) n).getContent() instanceof ImageView).findFirst().get();
		ImageView view = (ImageView) pane.getContent();
		assertEquals(40.0, view.getImage().getWidth());
		onFx(() -> {
			// A vertical scroll of deltaY 40 on the pane must leave the view's fitWidth at 880.
			Event.fireEvent(pane, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false, false, false, false,
					0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
			return null;
		});
		assertEquals(880.0, view.getFitWidth(), 1e-9);
	}

	@Test
	void analyzeFillsTableFromPs2File() throws Exception {
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)));
		List<ClipDescription> rows = table(scene).getItems();
		assertEquals(255, rows.size());
		ClipDescription used = rows.get(3);
		// Row 3 comes from record 3 with starts {33000, 33100, 33050} and end 33200. So 33000
		// shows as 0x80E8 and 33200 as 0x81B0. Start Rep shows the third start, 33050 (0x811A),
		// and End Rep shows the second, 33100 (0x814C). Length is 33200 - 33000 + 1 = 201.
		assertEquals(List.of("0x000080E8", "0x000081B0", "0x0000811A", "0x0000814C", "0x000A1234", "201", "0x13", "11025", "ADPCM"),
				List.of(used.getStartStringProperty(), used.getEndStringProperty(), used.getStartRepeatStringProperty(),
						used.getEndRepeatStringProperty(), used.getSoundStateMachineInitStringProperty(),
						used.getClipLengthStringProperty(), used.getMysteryDataFieldStringProperty(), used.getRate(), used.getEncoding()));
		assertEquals("100", rows.get(0).getClipLengthStringProperty());
		assertEquals("0x00050010", rows.get(0).getSoundStateMachineInitStringProperty());
		// An unused record's all-0xFF address shows as 0xFFFFFFFF; the table still has all 255
		// rows, while the message counts only the 2 used ones.
		assertEquals("0xFFFFFFFF", rows.get(1).getStartStringProperty());
		assertTrue(rows.get(1).isEmpty());
		assertTrue(messages(scene).contains("--> 2 clips found."));
	}

	@Test
	void analyzeReadsMthInsideZipAndDetectsPs3() throws Exception {
		// The .mth entry here has an upper-case name and sits after readme.txt. The PS3 record
		// makes code 0x13 show 22050 instead of 11025 and adds a PCM row of 33398 - 33300 + 1 = 99
		// bytes.
		Scene scene = analyze(TestFiles.zip(dir, "engine.zip", "sound/ENGINE.MTH", TestFiles.mth(true)));
		List<ClipDescription> rows = table(scene).getItems();
		assertEquals(255, rows.size());
		assertEquals("22050", rows.get(3).getRate());
		assertEquals("PCM", rows.get(5).getEncoding());
		assertEquals("99", rows.get(5).getClipLengthStringProperty());
		assertTrue(messages(scene).contains("--> 3 clips found."));
	}

	@Test
	void clearEmptiesMessages() throws Exception {
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)));
		assertFalse(messages(scene).isEmpty());
		onFx(() -> { button(scene, "Clear").fire(); return null; });
		assertEquals("", messages(scene));
	}

	/**
	 * Dialogs can appear after the FX task that opened them has returned, so this polls the
	 * showing windows for up to 100 × 50 ms, about 5 s, for a DialogPane with the given header.
	 */
	private static DialogPane dialog(String header) throws Exception {
		for (int i = 0; i < 100; i++) {
			Optional<DialogPane> pane = onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
					.map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).map(r -> (DialogPane) r)
					.filter(d -> header.equals(d.getHeaderText())).findFirst());
			if (pane.isPresent()) {
				return pane.get();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + header);
	}

	private static void press(DialogPane pane, String text) throws Exception {
		onFx(() -> { button(pane.getScene(), text).fire(); return null; });
	}

	@Test
	void helpMenuShowsHelpAndAbout() throws Exception {
		Scene scene = open();
		onFx(() -> {
			((MenuBar) scene.getRoot().lookup(".menu-bar")).getMenus().get(1).getItems().forEach(MenuItem::fire);
			return null;
		});
		assertTrue(dialog("Help using ADPCM...").getContentText().contains(".mth"));
		assertTrue(dialog("About ADPCM...").getContentText().contains("GNU General Public License"));
		press(dialog("Help using ADPCM..."), "OK");
		press(dialog("About ADPCM..."), "OK");
	}

	@Test
	void closeAsksAndOnlyExitCloses() throws Exception {
		open();
		for (String answer : new String[] {"Cancel", "Exit"}) {
			// Sent with runLater rather than onFx, so the test thread does not wait for the close
			// handler and goes straight on to poll for the confirmation dialog.
			Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
			DialogPane pane = dialog("Confirm Exit");
			assertEquals("Are you sure you want to exit?", pane.getContentText());
			press(pane, answer);
			// Cancel must leave the stage showing and Exit must hide it; Cancel runs first, so
			// Exit still finds an open stage.
			assertEquals(answer.equals("Cancel"), onFx(() -> stage.isShowing()));
		}
	}

	/**
	 * Reference decoder for the expected bytes. The packed smInit seeds the state, each input byte
	 * yields two codes with the high nibble first, and each sample is stored big-endian. So n
	 * input bytes give 4n output bytes; for example, 0x7F decodes code 7, then code 15.
	 */
	static byte[] decode(byte[] adpcm, int smInit) {
		ImaState state = new ImaState(smInit);
		ImaADPCM decoder = new ImaADPCM();
		byte[] pcm = new byte[adpcm.length * 4];
		for (int i = 0; i < adpcm.length; i++) {
			for (int n = 0; n < 2; n++) {
				short s = decoder.decode((byte) (n == 0 ? (adpcm[i] >> 4) & 0xF : adpcm[i] & 0xF), state);
				pcm[i * 4 + n * 2] = (byte) (s >> 8);
				pcm[i * 4 + n * 2 + 1] = (byte) s;
			}
		}
		return pcm;
	}

	@Test
	void saveWritesClipFilesBesideSoundFile() throws Exception {
		// The PS3 file is used so that row 5 is a 24-bit PCM clip for the second half of the test.
		byte[] mth = TestFiles.mth(true);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		select(scene, 3);
		onFx(() -> { button(scene, "Save").fire(); return null; });
		Path clipdata = dir.resolve("clipdata");
		// Row 3 spans 33000 to 33200 (201 bytes) and its subclip spans 33050 to 33100 (51 bytes);
		// copyOfRange's end is exclusive, hence 33201 and 33101.
		byte[] raw = Arrays.copyOfRange(mth, 33000, 33201);
		byte[] subclip = Arrays.copyOfRange(mth, 33050, 33101);
		assertArrayEquals(raw, Files.readAllBytes(clipdata.resolve("clip_003.raw")));
		// The decoded files must match decode seeded with the row's SM init 0x0A1234; the SM init
		// also names an .smi file with eight hex digits.
		assertArrayEquals(decode(raw, 0x0A1234), Files.readAllBytes(clipdata.resolve("clip_003_from_adpcm.pcm16")));
		assertArrayEquals(subclip, Files.readAllBytes(clipdata.resolve("clip_003_subclip.raw")));
		assertArrayEquals(decode(subclip, 0x0A1234), Files.readAllBytes(clipdata.resolve("clip_003_subclip_from_adpcm.pcm16")));
		assertTrue(Files.exists(clipdata.resolve("clip_003_sminit_000A1234.smi")));

		select(scene, 5);
		onFx(() -> { button(scene, "Save").fire(); return null; });
		byte[] pcm16 = Files.readAllBytes(clipdata.resolve("clip_005_from_pcm24.pcm16"));
		// 99 bytes of 24-bit PCM are 33 samples, saved as 33 × 2 = 66 bytes. The second sample
		// matches file bytes 33303 and 33304, so each sample keeps the first two of its three
		// bytes in file order.
		assertEquals(66, pcm16.length);
		assertEquals(mth[33303], pcm16[2]);
		assertEquals(mth[33304], pcm16[3]);
		assertFalse(Files.exists(clipdata.resolve("clip_005_subclip.raw")));

		// a clip without a subclip buffer writes no subclip files
		FileSoundWriter writer = new FileSoundWriter(clipdata.toFile(), table(scene).getItems().get(0), 0);
		writer.writeSubclipRawBytes();
		writer.writeSubclipPCM(ProtoSoundAudioFeatures.makeADPCM_5Khz());
		assertFalse(Files.exists(clipdata.resolve("clip_000_subclip.raw")));
	}

	/** Swaps each 16-bit sample to low byte first, as the device gets it. */
	static byte[] littleEndian(byte[] pcm16) {
		// Swaps in place and returns the same array, so the caller's array is changed too.
		for (int i = 0; i < pcm16.length; i += 2) {
			byte high = pcm16[i];
			pcm16[i] = pcm16[i + 1];
			pcm16[i + 1] = high;
		}
		return pcm16;
	}

	/**
	 * The tests read this file after closing the clip; each play test deletes it first, so only
	 * that test's bytes are compared.
	 */
	private static final Path AUDIO_OUT = Path.of("target/audio-out.raw");

	/** The window's player. */
	private EventProtoSoundPlayer player() throws Exception {
		Field player = ADPCM.class.getDeclaredField("protoSoundPlayer");
		player.setAccessible(true);
		return (EventProtoSoundPlayer) player.get(app);
	}

	/** The clip that the window's player plays on. */
	private Clip clip() throws Exception {
		Field clip = EventProtoSoundPlayer.class.getDeclaredField("clip");
		clip.setAccessible(true);
		return (Clip) clip.get(player());
	}

	/** Fires Play and waits until the Play button is enabled again. */
	private List<Boolean> play(Scene scene) throws Exception {
		return play(scene, () -> button(scene, "Play").fire());
	}

	/**
	 * Starts a play and waits until the Play button is enabled again. A change of the button
	 * off the JavaFX thread is recorded as null.
	 */
	private List<Boolean> play(Scene scene, Runnable start) throws Exception {
		// Synchronized because the listener may add entries from a thread other than the test
		// thread.
		List<Boolean> disabled = Collections.synchronizedList(new ArrayList<>());
		Button play = onFx(() -> button(scene, "Play"));
		// Records each change of disabled. A null entry means the change ran off the JavaFX
		// thread, so an expected [true, false] also proves both changes happened there.
		play.disableProperty().addListener((o, was, now) -> disabled.add(Platform.isFxApplicationThread() ? now : null));
		onFx(() -> { start.run(); return null; });
		// Waits up to 100 × 50 ms for both the disable and the re-enable and for the button to be
		// enabled; on timeout the list is returned as it is, for the assertion to report.
		for (int i = 0; i < 100 && (disabled.size() < 2 || play.isDisabled()); i++) {
			Thread.sleep(50);
		}
		return disabled;
	}

	/** Closes the clip, so the sound device stand-in appends what it played, and reads all it holds. */
	private byte[] played() throws Exception {
		clip().close();
		return Files.readAllBytes(AUDIO_OUT);
	}

	private static byte[] thrice(byte[] once) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			out.writeBytes(once);
		}
		return out.toByteArray();
	}

	/** Decoded 16-bit samples as the device gets them: little-endian, and doubled with channel 2 100 bytes late. */
	private static byte[] stereo(byte[] pcm16) {
		return stereo(pcm16, 100);
	}

	/** The same, with channel 2 offset bytes late. */
	private static byte[] stereo(byte[] pcm16, int offset) {
		// Each 4-byte frame holds channel 1, then channel 2, each low byte first. With offset 100,
		// sample 0's channel 2 lands at bytes 102 and 103, the channel-2 slot of frame 25. Earlier
		// frames carry zeros on channel 2, and the final offset bytes hold channel 2 alone. The
		// offset must be a multiple of 4: 50 would put channel 2 at byte 52, a channel-1 slot.
		byte[] out = new byte[pcm16.length * 2 + offset];
		for (int i = 0; i < pcm16.length; i += 2) {
			out[i * 2] = pcm16[i + 1];
			out[i * 2 + 1] = pcm16[i];
			out[i * 2 + offset + 2] = pcm16[i + 1];
			out[i * 2 + offset + 3] = pcm16[i];
		}
		return out;
	}

	@Test
	void playDecodesSelectedClipToDeviceAndDisablesPlayMeanwhile() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		select(scene, 0);
		Files.deleteIfExists(AUDIO_OUT);
		// Play is disabled while playing and enabled when done. Row 0 is 100 bytes from 32768
		// seeded with 0x050010: 400 bytes of samples become 800 + 100 = 900 bytes of stereo
		// output.
		assertEquals(List.of(true, false), play(scene));
		assertArrayEquals(stereo(decode(Arrays.copyOfRange(mth, 32768, 32868), 0x050010)), played());
	}

	@Test
	void playsInARowAllReachTheDeviceInOrder() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		Files.deleteIfExists(AUDIO_OUT);
		select(scene, 0);
		assertEquals(List.of(true, false), play(scene));
		select(scene, 3);
		assertEquals(List.of(true, false), play(scene));
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		// Both plays reach the file in play order, each decoded with its own row's SM init and
		// each carrying its own channel-2 tail.
		both.write(stereo(decode(Arrays.copyOfRange(mth, 32768, 32868), 0x050010)));
		both.write(stereo(decode(Arrays.copyOfRange(mth, 33000, 33201), 0x0A1234)));
		assertArrayEquals(both.toByteArray(), played());
	}

	@Test
	void repeatsSetBeforePlayApplyToThatPlayOnly() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		select(scene, 0);
		Files.deleteIfExists(AUDIO_OUT);
		// setRepeats goes straight to the window's player before the first play; the expected
		// bytes are exactly three copies of one play's output across the two plays.
		player().setRepeats(2);
		assertEquals(List.of(true, false), play(scene));
		assertEquals(List.of(true, false), play(scene));
		byte[] once = stereo(decode(Arrays.copyOfRange(mth, 32768, 32868), 0x050010));
		assertArrayEquals(thrice(once), played());
	}

	@Test
	void interleaveOffsetKeepsChannelTwoInItsSlots() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		select(scene, 0);
		// The slider at 50 must produce the offset 48 expected below, a multiple of 4 that keeps
		// channel 2 in its slots.
		onFx(() -> { ((Slider) scene.getRoot().lookup(".slider")).setValue(50); return null; });
		Files.deleteIfExists(AUDIO_OUT);
		assertEquals(List.of(true, false), play(scene));
		assertArrayEquals(stereo(decode(Arrays.copyOfRange(mth, 32768, 32868), 0x050010), 48), played());
	}

	@Test
	void adpcmPlaysMonoDecodedSamplesWhateverTheFeaturesSay() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		ClipDescription clip = table(scene).getItems().get(0);
		// These features are built by hand here instead of being looked up by the analysis for
		// code 0x0B.
		ProtoSoundAudioFeatures features = new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4, 11025, 2,
				Signage.unsigned, ByteOrdering.LITTLE_ENDIAN, "test", 0x0B);
		EventProtoSoundPlayer player = player();
		Files.deleteIfExists(AUDIO_OUT);
		assertEquals(List.of(true, false), play(scene, () -> {
			// With stereo off, the clip must open with one channel and receive only the
			// little-endian decoded samples, with no channel-2 copy and no offset.
			player.setPlayAsStereo(false);
			player.play(clip, features);
		}));
		assertEquals(1, clip().getFormat().getChannels());
		assertArrayEquals(littleEndian(decode(Arrays.copyOfRange(mth, 32768, 32868), 0x050010)), played());
	}

	@Test
	@SuppressWarnings("unchecked")
	void playSubclipRepeatsItSpinnerTimes() throws Exception {
		byte[] mth = TestFiles.mth(false);
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", mth));
		select(scene, 3);
		// Ticks the Subclip box and sets the spinner to 3 in one FX task, before Play is fired.
		onFx(() -> {
			scene.getRoot().lookupAll(".check-box").stream().map(n -> (CheckBox) n)
					.filter(c -> c.getText().equals("Subclip")).findFirst().get().setSelected(true);
			((Spinner<Integer>) scene.getRoot().lookup(".spinner")).getValueFactory().setValue(3);
			return null;
		});
		Files.deleteIfExists(AUDIO_OUT);
		assertEquals(List.of(true, false), play(scene));
		// Row 3's subclip, bytes 33050 to 33100, is decoded with the row's SM init and played
		// three times in a row.
		byte[] once = stereo(decode(Arrays.copyOfRange(mth, 33050, 33101), 0x0A1234));
		assertArrayEquals(thrice(once), played());
	}

	@Test
	void stopEndsThePlay() throws Exception {
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)));
		select(scene, 0);
		// Play and Stop run in the same FX task, so the clip is already stopped when the task
		// returns.
		onFx(() -> { button(scene, "Play").fire(); button(scene, "Stop").fire(); return null; });
		assertFalse(clip().isRunning());
		// the button follows the clip's events on the JavaFX thread
		for (int i = 0; i < 100 && onFx(() -> button(scene, "Play").isDisabled()); i++) {
			Thread.sleep(50);
		}
		assertFalse(onFx(() -> button(scene, "Play").isDisabled()));
	}

	@Test
	void pauseStopsAndResumeRestarts() throws Exception {
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)));
		select(scene, 0);
		// After Pause the same button reads Resume. Firing it must turn its text back to Pause at
		// once and, through the clip's events, disable Play again.
		onFx(() -> { button(scene, "Play").fire(); button(scene, "Pause").fire(); return null; });
		assertFalse(clip().isRunning());
		Button resume = onFx(() -> button(scene, "Resume"));
		List<Boolean> disabled = Collections.synchronizedList(new ArrayList<>());
		onFx(() -> button(scene, "Play")).disableProperty().addListener((o, was, now) -> disabled.add(now));
		onFx(() -> { resume.fire(); return null; });
		assertEquals("Pause", resume.getText());
		// Polls for up to about 5 s, since the disable arrives with a clip event after the FX task
		// has returned.
		for (int i = 0; i < 100 && !disabled.contains(true); i++) {
			Thread.sleep(50);
		}
		assertTrue(disabled.contains(true));
	}

	@Test
	@SuppressWarnings("unchecked")
	void rateAndFormatChosenInARowChangePlayAndSave() throws Exception {
		Scene scene = analyze(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)));
		onFx(() -> {
			TableView<ClipDescription> table = table(scene);
			// Each edit is {row, column, value}; column 8 is Rate and column 9 is Format, in the
			// header order checked in startShowsButtonsAndTable.
			for (Object[] edit : new Object[][] {{0, 8, "5512"}, {3, 9, "PCM"}}) {
				TableColumn<ClipDescription, String> column = (TableColumn<ClipDescription, String>) table.getColumns().get((Integer) edit[1]);
				Event.fireEvent(column, new TableColumn.CellEditEvent<>(table, new TablePosition<>(table, (Integer) edit[0], column),
						TableColumn.editCommitEvent(), (String) edit[2]));
			}
			return null;
		});
		select(scene, 0);
		play(scene);
		// The rate edited on row 0 must reach the format of the clip that plays it.
		assertEquals(5512f, clip().getFormat().getSampleRate());
		select(scene, 3);
		onFx(() -> { button(scene, "Save").fire(); return null; });
		// Row 3, now saved as 24-bit PCM, gives 201 / 3 = 67 samples, so 67 × 2 = 134 bytes, and
		// no ADPCM decode file is written.
		assertEquals(134, Files.size(dir.resolve("clipdata/clip_003_from_pcm24.pcm16")));
		assertFalse(Files.exists(dir.resolve("clipdata/clip_003_from_adpcm.pcm16")));
	}
}
