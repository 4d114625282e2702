/*
 * Provides a JavaFX window for opening a sound file, splitting it into a table of clips, and then
 * playing or saving the selected clip, with an optional engine image beside the message log. The
 * filename field feeds analyzeSoundFile, which refills the clips object; the table is built over
 * the list returned by clips.getClipDescriptions(). The selection listener stores the chosen row's
 * number in currentTableIndex, and the Play and Save handlers read the clip at that position.
 * makeScene must run before any handler fires, because it creates every control the handlers
 * touch. Its last step sends System.out and System.err into the message area.
 */
package com.talmenix.rtc.adpcm;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Optional;

import javafx.application.Application;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.gardevex.train.MessageConsoleWithCachedRunLaters;

/**
 * JavaFX constructs this Application and calls start on the FX application thread, so every field
 * below is created and read on that thread by makeScene and the handlers it installs.
 */
public class ADPCM extends Application {

	/**
	 * The version number of this program.
	 * */
	private static final String VERSION_STRING = "0.9.5";

	/**
	 * The text filed where the full file path as a string appears.
	 * */
	private TextField filenameField;

	/**
	 * The button to call the choose filename dialog.
	 * */
	private Button browseButton;

	/**
	 * The dialogs that prompt for a sound file or an image file to open.
	 * */
	private FileChooser soundFileChooser = new FileChooser();
	/**
	 * makeScene points this chooser at ./mth_pics if that folder exists; ImageFileSelect uses it
	 * for the Add Image dialog.
	 */
	private FileChooser imageFileChooser = new FileChooser();

	/**
	 * The selected Image
	 * */
	private Image trainImage;

	/**
	 * The string representation of the current filename,
	 * */
	private String currentFilename = null;

	/**
	 * The button that adds an engine image.
	 */
	private Button addImageButton;

	/**
	 * Automatically set certain values, like SM Init and Repeat times.
	 */
	private CheckBox automaticSettingsCheckBox;

	/**
	 * The button that analyzes the sound file for clips.
	 */
	private Button analyzeButton;

	/**
	 * Clear button for the messages
	 */
	@SuppressWarnings("unused")
	private Button clearButton;

	/**
	 * The volume multiplier spinner.
	 * */
	private Spinner<Integer> volumeMultiplierSpinner;

	/**
	 * The volume spinner.
	 */
	@SuppressWarnings("unused")
	private Spinner<Integer> volumeSpinner;

	/**
	 * The restart button.
	 * */
	@SuppressWarnings("unused")
	private Button restartButton;

	/**
	 * The button that pauses and resumes playback.
	 */
	private Button pauseButton;

	/**
	 * Button to play the selected clip.
	 * */
	private Button decodeAndPlayClipButton;

	/**
	 * Button to stop recording & playing
	 * */
	private Button stopButton;

	/**
	 * The go and get the dev caps button.
	 */
	@SuppressWarnings("unused")
	private Button getDevCapsButton;

	/**
	 * Button to play a repeating segment.
	 * */
	@SuppressWarnings("unused")
	private Button playRepeatingSegmentButton;

	/**
	 * Button to exit the program.
	 * */
	@SuppressWarnings("unused")
	private Button exitButton;

	/**
	 * Button to stop recording & playing
	 * */
	@SuppressWarnings("unused")
	private Button stop;

	/**
	 * A group to contain all the toggle buttons that select playback rate.
	 * */
	@SuppressWarnings("unused")
	private ToggleGroup playBackRateGroup;

	/**
	 * A group to contain all the toggle buttons that select encoding.
	 * */
	@SuppressWarnings("unused")
	private ToggleGroup encodingGroup;

	/**
	 * The GUI representation of the Table of Clips.
	 * */
	private TableView<ClipDescription> soundClipTableView;

	/**
	 * The TabColumn representation of clip Index in hex.
	 * */
	private TableColumn<ClipDescription, String> indexCol;

	/**
	 * The TabColumn representation of mystery data field in hex.
	 * */
	private TableColumn<ClipDescription, String> mysterydataFieldCol;

	/**
	 * The TabColumn representation in bytes.
	 * */
	private TableColumn<ClipDescription, String> clipLengthCol;

	/**
	 * The TabColumn representation in hex.
	 * */
	private TableColumn<ClipDescription, String> soundStateMachineInitCol;

	/**
	 * The TabColumn representation of clip's sub clip's start repeat location in
	 * hex.
	 * */
	private TableColumn<ClipDescription, String> startRepeatCol;

	/**
	 * The TabColumn representation of clip's sub clip's end repeat location in
	 * hex.
	 * */
	private TableColumn<ClipDescription, String> endRepeatCol;

	/**
	 * The TabColumn representation of clip start hex.
	 * */
	private TableColumn<ClipDescription, String> startCol;

	/**
	 * The TabColumn representation of clip end hex.
	 * */
	private TableColumn<ClipDescription, String> endCol;

	/**
	 * The TabColumn representation of an optional user supplied clip rate field.
	 * */
	private TableColumn<ClipDescription, String> rateFieldCol;

	/**
	 * The TabColumn representation of an optional user supplied encoding field.
	 * */
	@SuppressWarnings("unused")
	private TableColumn<ClipDescription, String> encodingFieldCol;



	/**
	 * The underlying data structure of the ProtoSound clips. The GUI's FXCollection is
	 * based on this object.
	 * */
	private ProtoSoundGeneric clips = new ProtoSoundGeneric();

	/**
	 * Stores the last used sound and image file paths.
	 * */
	private SoundFilePreferences spref = new SoundFilePreferences();

	/**
	 * An indicator of a possibility for a empty row.
	 * */
	@SuppressWarnings("unused")
	private boolean rowIsEmpty = false;

	/**
	 * A cursor-like value used to keep track of the current row of table.
	 * */
	protected Integer currentTableIndex;

	/**
	 * The player used to play back the sound clips.
	 * */
	private ProtoSoundPlayer protoSoundPlayer;

	/**
	 * The console that receives the redirected program output.
	 * */
	@SuppressWarnings("unused")
	private MessageConsoleWithCachedRunLaters mc;

	/**
	 * The window to display program messages in.
	 * */
	private TextArea messageArea;

	/**
	 * A checkbox for selecting the subclip or the entire clip.
	 * */
	private CheckBox subclipCheckBox;

	/**
	 * A spinner for selecting the number of repeats.
	 * */
	private Spinner<Integer> repeatSpinner;

	/**
	 * The main application stage.
	 * */
	private Stage mainStage;


	/**
	 * The image on the images preview window.
	 * */
	@SuppressWarnings("unused")
	private ImageView lastTrainImage;

	/**
	 * The Zoom factor for images displayed in the image Pane.
	 * */
	private DoubleProperty zoomProperty = new SimpleDoubleProperty(200);

	/**
	 * Permit panning and mouse wheel zoom of train images.
	 * */
	private ScrollPane imageScrollPane;

	/**
	 * Ties the image shown to the zoom value; Add Image swaps it for the new image's.
	 * */
	private InvalidationListener imageZoom;

	/**
	 * Mouse wheel zoom of the image pane, for the pane made at start and the one Add Image makes.
	 * */
	private EventHandler<ScrollEvent> wheelZoom = new EventHandler<ScrollEvent>() {
		// This is installed as an event filter on the image ScrollPane. It does not consume the
		// event, so the pane still scrolls as well as zooming.
		@Override
		public void handle(ScrollEvent event) {
			// Each upward wheel step multiplies the zoom by 1.1 and each downward step divides by
			// 1.1, so 200 becomes 220 and then 242, and one step back gives 220 again. A zero
			// vertical delta, as in a purely horizontal scroll, leaves the zoom unchanged.
			if (event.getDeltaY() > 0) {
				zoomProperty.set(zoomProperty.get() * 1.1);
			} else if (event.getDeltaY() < 0) {
				zoomProperty.set(zoomProperty.get() / 1.1);
			}

		}
	};

	/**
	 * The about information in this About.
	 * */
	private Alert alertAbout;

	/**
	 * The ultimate help.
	 * */
	private Alert alertHelp;

	/**
	 * Play the mono clip as simulated stereo.
	 * */
	private CheckBox stereoCheckBox;

	/**
	 * Sets the offset between the two simulated stereo channels.
	 * */
	private Slider interleaveSlider;

	/**
	 * The multi-line text of this About.
	 * */
	private static final String aboutText = 
			new StringBuilder().append("Based on ADPCM by Alex Example.  See http://www.adpcm-tool.example/trains/ADPCM.html. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("Play clips in .mth soundfiles in either PS2 or PS3 format.  But not all aspects of the ")
		.append("protosound format are fully understood, because of this this program may not do what you expect. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("© Copyright Jordan Sample and Alex Example 2016. All rights reserved. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("ADPCM is free software: you can redistribute it and/or modify ")
		.append("it under the terms of the GNU General Public License as published by ")
		.append("the Free Software Foundation, either version 3 of the License, or ")
		.append("(at your option) any later version. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("ADPCM is distributed in the hope that it will be useful, ")
		.append("but WITHOUT ANY WARRANTY; without even the implied warranty of ")
		.append("MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the ")
		.append("GNU General Public License for more details. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("You should have received a copy of the GNU General Public License ")
		.append("along with ADPCM.  If not, see <http://www.gnu.org/licenses/>.").append(System.lineSeparator()).append(System.lineSeparator())
		.toString();

	/**
	 * Instructions for where to get the required files.
	 * */
	private static final String helpText = 
		new StringBuilder().append("MTH protosound sound files and image files are available from the MTH website at each specific models webpage. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("Usually if the sound files are available they will likely be under the \"Support\" tab for that model. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("PS2 sound files are often if not always just a \".mth\" file.  ")
		.append("But the PS3 sound files are often (always?) bundled with .crec files in a zip file. ")
		.append("This version of ADPCM will attempt to read the zip files to extract the .mth protosound file. It will use the first one found. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("If additional .mth files are present in the zip file, they will be ignored. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("Usually if the image files are available they will likely be under the \"Generate ZIP File with product images\" button for that model. ")
		.append("When downloading engine image files from MTH, they appear to be always bundled as zip files. ")
		.append("Because of this the ADPMC will attempt to read image zip files and extract the first .jpeg found for display. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("If additional images are present in the zip file, they will be ignored. ").append(System.lineSeparator()).append(System.lineSeparator())
		.append("But you can always unpack these zip files yourself, then the ADPCM will attempt to read any .mth and .jpeg file presented to it directly.").append(System.lineSeparator()).append(System.lineSeparator())
		.toString();

	/**
	 * The name of the directory, next to the sound file, where clip data is saved.
	 * */
	public static final String CLIP_DIRNAME = "clipdata";

	/**
	 * The prefix used to name the clips extracted from the protoSound file.
	 * */
	protected static final String CLIP_BASENAME = "clip_";

	/**
	 * Confirm close behavior.
	 * */
	private EventHandler<WindowEvent> confirmCloseEventHandler = event -> confirmClose(event);

	/**
	 * Builds the entire UI without the use of FXML.
	 *
	 * @param stage - owner of the file selection dialogs.
	 * @return the main scene
	 */
	public Scene makeScene(Stage stage) {

		// these add default directories for both sound file and image file browsing dialogs.
		File mthSamplesDir = new File("./mth_samples");
		// The path is relative to the working directory. When the folder is missing, the chooser
		// keeps its default starting folder.
		if (mthSamplesDir.exists() && mthSamplesDir.isDirectory()) {
			soundFileChooser.setInitialDirectory(mthSamplesDir);
		}
		
		// Same rule as for the sound chooser, applied to the image chooser.
		File mthPicsDir = new File("./mth_pics");
		if (mthPicsDir.exists() && mthPicsDir.isDirectory()) {
			imageFileChooser.setInitialDirectory(mthPicsDir);
		}
		
		Pane root = new Pane();
		// Setting min and max to USE_PREF_SIZE pins the root to its preferred size. That size is
		// 1030 wide and 940 + 20 = 960 high, whatever the stage does.
		root.setMaxHeight(Control.USE_PREF_SIZE);
		root.setMaxWidth(Control.USE_PREF_SIZE);
		root.setMinHeight(Control.USE_PREF_SIZE);
		root.setMinWidth(Control.USE_PREF_SIZE);
		root.setPrefHeight(940f + 20f);
		root.setPrefWidth(1030f);

		MenuBar mainMenu = new MenuBar();
		// The Options menu gets no items; only the Help menu is filled, with two entries.
		Menu menuOptions = new Menu("Options");
		Menu menuHelp = new Menu("Help");
		MenuItem help = new MenuItem("Help Info");
		// Each dialog is built once here and reused. show() returns at once instead of waiting for
		// the user, as showAndWait would.
		alertHelp = new Alert(Alert.AlertType.INFORMATION);
		alertHelp.setHeaderText("Help using ADPCM...");
		alertHelp.setContentText(helpText);
		help.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				alertHelp.show();
			}
		});
		MenuItem about = new MenuItem("About");
		alertAbout = new Alert(Alert.AlertType.INFORMATION);
		alertAbout.setHeaderText("About ADPCM...");
		alertAbout.setContentText(aboutText);
		about.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				alertAbout.show();
			}
		});
		menuHelp.getItems().addAll(help, about);
		mainMenu.getMenus().addAll(menuOptions, menuHelp);
		mainMenu.setPrefWidth(1030f);



		// Every control below is placed by absolute layoutX and layoutY. Where a left anchor is
		// also set, the AnchorPane uses the anchor for x instead of layoutX.
		AnchorPane contentPane = new AnchorPane();
		contentPane.setPrefHeight(890f);
		contentPane.setPrefWidth(982f);
		contentPane.setMaxHeight(Double.MAX_VALUE);
		contentPane.setMaxWidth(Double.MAX_VALUE);
		contentPane.getChildren().add(mainMenu);
		
		
		Label filenameLabel = new Label();
		filenameLabel.setLayoutX(28.0);
		filenameLabel.setLayoutY(44.0);
		AnchorPane.setLeftAnchor(filenameLabel, 20.0);
		filenameLabel.setText("Filename:");
		contentPane.getChildren().add(filenameLabel);

		filenameField = new TextField();
		filenameField
				.setTooltip(new Tooltip("Current MTH protosound file."));
		filenameField.setLayoutX(84.0);
		filenameField.setLayoutY(39.0);
		filenameField.setPrefHeight(31.0);
		filenameField.setPrefWidth(720.0);
		// The listener is attached before the field is filled, so the restored path on the next
		// line also reaches currentFilename.
		filenameField.textProperty().addListener(new GetFilename());
		
		
		// Only the path is restored. The file is not analyzed until Analyze is pressed or a new
		// file is chosen.
		filenameField.setText(spref.getLastSoundFile());
		contentPane.getChildren().add(filenameField);

		browseButton = new Button();
		browseButton.setLayoutX(890.0);
		browseButton.setLayoutY(39.0);
		browseButton.setTooltip(new Tooltip(
				"Load a new MTH protosound file."));
		browseButton.setMnemonicParsing(false);
		browseButton.setText("New Sound File");
		// The handler writes the chosen path into this field, stores it as the last sound file and
		// analyzes it straight away.
		browseButton.setOnAction(new SoundFileSelect(filenameField, soundFileChooser, stage));	
		contentPane.getChildren().add(browseButton);

		addImageButton = new Button();
		addImageButton
				.setTooltip(new Tooltip("Show MTH engine image."));
		addImageButton.setLayoutX(700.0);
		addImageButton.setLayoutY(360.0);
		addImageButton.setMnemonicParsing(false);
		addImageButton.setText("Add Image");
		addImageButton.setOnAction(new ImageFileSelect(imageFileChooser, contentPane, stage));
		contentPane.getChildren().add(addImageButton);

		// This restores the last image the same way ImageFileSelect loads one. If no image is
		// produced, imageScrollPane stays null, and Add Image later creates the pane itself.
		if (!spref.getLastImageFile().equals("")) {
			String path = spref.getLastImageFile();
			Image img = null;
			// For a zip archive the first image found is shown. Any other path is opened directly
			// as a file URI.
			if (ZipFileReader.isZipFileStatic(path)) {
				ZipFileReader zipr = new ZipFileReader();
				try {
					List<Image> images = zipr.zipFileGetImages(path);
					if (images.size() <= 0) {
						System.err.println("No images found at path --> "+path);
					} else {
						img = images.get(0);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				img = new Image(new File(path).toURI().toString());
			}
			if (img != null) {
				ImageView imgView = new ImageView(img);
				imgView.setFitWidth(450.0);
				imgView.setPreserveRatio(true);
				lastTrainImage = imgView;
				// Giving equal min, pref and max values fixes the pane at 475 by 247, the same
				// size as the message area. It sits at x 530, clear of the message area, which
				// spans 20 to 495.
				imageScrollPane = new ScrollPane();
				imageScrollPane.setLayoutX(530.0);
				imageScrollPane.setLayoutY(107.0);
				imageScrollPane.setMaxWidth(475.0);
				imageScrollPane.setPrefWidth(475.0);
				imageScrollPane.setMinWidth(475.0);
				imageScrollPane.setMaxHeight(247.0);
				imageScrollPane.setPrefHeight(247.0);
				imageScrollPane.setMinHeight(247.0);
				imageScrollPane.setContent(imgView);
				imageScrollPane.addEventFilter(ScrollEvent.ANY, wheelZoom);
				// The listener is kept in imageZoom so Add Image can detach it when it swaps the
				// image. The fit size is four by three times the zoom. The initial 450 width holds
				// until the first wheel step; from the default 200, one step up gives 220, so the
				// fit becomes 880 by 660.
				zoomProperty.addListener(imageZoom = new InvalidationListener() {
					@Override
					public void invalidated(Observable observable) {
						imgView.setFitWidth(zoomProperty.get() * 4);
						imgView.setFitHeight(zoomProperty.get() * 3);
					}
				});
				
				contentPane.getChildren().add(imageScrollPane);
			}
		}

		Label messagesLabel = new Label();
		messagesLabel.setLayoutX(87.0);
		messagesLabel.setLayoutY(81.0);
		messagesLabel.setText("Messages");
		AnchorPane.setLeftAnchor(messagesLabel, 20.0);
		contentPane.getChildren().add(messagesLabel);

		// This area receives all redirected program output once makeScene finishes, including the
		// messages printed by Play, Stop, Save and analyze.
		messageArea = new TextArea();
		messageArea.setLayoutX(83.0);
		messageArea.setLayoutY(107.0);
		messageArea.setPrefHeight(247.0);
		messageArea.setPrefWidth(475.0);
		AnchorPane.setLeftAnchor(messageArea, 20.0);
		contentPane.getChildren().add(messageArea);

		analyzeButton = new Button();
		analyzeButton.setLayoutX(810.0);
		analyzeButton.setLayoutY(39.0);
		analyzeButton.setTooltip(new Tooltip(
				"Analyze new or existing file for clips."));
		analyzeButton.setMnemonicParsing(false);
		analyzeButton.setText("Analyze");
		analyzeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// Analyze re-reads whatever the filename field holds, so a path typed by hand is
				// analyzed too.
				analyzeSoundFile();
			}
		});
		contentPane.getChildren().add(analyzeButton);

		clearButton = new Button();
		clearButton.setTooltip(new Tooltip("Clear message console."));
		clearButton.setLayoutX(83.0);
		clearButton.setLayoutY(360.0);
		AnchorPane.setLeftAnchor(clearButton, 20.0);
		clearButton.setMnemonicParsing(false);
		clearButton.setText("Clear");
		clearButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// mc is assigned at the end of makeScene. This handler can only run after the
				// scene is shown, so mc is already set by then.
				mc.clear();
			}
		});
		contentPane.getChildren().add(clearButton);

		// The rate choices are strings. The combo box cell commits the chosen string through
		// setRate in the edit handler below.
		ObservableList<String> rateChoice = FXCollections.observableArrayList(
				"5512", "8000", "11025",
				"16000", "22050", "44100");
		ObservableList<String> encodingChoice = FXCollections
				.observableArrayList("ADPCM", "PCM");

		// The table shows whatever this list holds, so clips.clear and clips.analyze change the
		// rows. Play and Save index the list from the same getter.
		ObservableList<ClipDescription> data = clips.getClipDescriptions();

		ScrollPane clipScrollPane = new ScrollPane();
		clipScrollPane.setLayoutX(83.0);
		clipScrollPane.setLayoutY(417.0);
		clipScrollPane.setPrefHeight(328.0);
		// A value of -1 is USE_COMPUTED_SIZE; the actual width comes from the left anchor of 20
		// and the right anchor of 0.
		clipScrollPane.setPrefWidth(-1.0);
		clipScrollPane.setMaxHeight(Double.MAX_VALUE);
		clipScrollPane.setMaxWidth(Double.MAX_VALUE);
		AnchorPane.setLeftAnchor(clipScrollPane, 20.0);
		AnchorPane.setRightAnchor(clipScrollPane, 0.0);

		soundClipTableView = new TableView<ClipDescription>(data);
		soundClipTableView.setTooltip(new Tooltip("Found clips to play."));
		// A very tall preferred height lets the table lay out all its rows. Vertical scrolling is
		// then handled by the enclosing ScrollPane.
		soundClipTableView.setPrefHeight(7500f);
		soundClipTableView.setPrefWidth(1000f);
		soundClipTableView.setMaxHeight(Double.MAX_VALUE);
		soundClipTableView.setMaxWidth(Double.MAX_VALUE);
		// The unconstrained policy keeps each column at its preferred width, so wide tables scroll
		// horizontally instead of squeezing columns.
		soundClipTableView
				.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
		// Table-level editing must be on for the Rate and Format combo box cells to enter edit
		// mode.
		soundClipTableView.setEditable(true);

		soundClipTableView
				.setRowFactory(new Callback<TableView<ClipDescription>, TableRow<ClipDescription>>() {
					@Override
					public TableRow<ClipDescription> call(
							TableView<ClipDescription> table) {
						// The row only calls the superclass, so rows behave like the default rows,
						// including rows with no item.
						final TableRow<ClipDescription> row = new TableRow<ClipDescription>() {
							@Override
							protected void updateItem(ClipDescription item,
									boolean empty) {
								// rows without an item are emptied as well
								super.updateItem(item, empty);
							}
						};
						return row;
					}
				});

		// When the selection is cleared, the new item is null and currentTableIndex keeps its last
		// value. Play and Save then still act on that earlier row.
		soundClipTableView
				.getSelectionModel()
				.selectedItemProperty()
				.addListener(new ChangeListener<ClipDescription>() {
					@SuppressWarnings("unused")
					public void changed(
							@SuppressWarnings("rawtypes") ObservableValue observableValue,
							ClipDescription oldValue, ClipDescription newValue) {
						if (soundClipTableView.getSelectionModel()
								.getSelectedItem() != null) {
							TableView.TableViewSelectionModel<ClipDescription> selectionModel = soundClipTableView
									.getSelectionModel();
							ObservableList<ClipDescription> selectedCells = selectionModel
									.getSelectedItems();
							// The selected row's index text is parsed into the number that Play
							// and Save use as a position in the clip list.
							String rowsIndexValue = selectedCells.get(0)
									.getIndexStringProperty();
							currentTableIndex = Integer
									.valueOf(rowsIndexValue);
						}

					}
				});

		indexCol = new TableColumn<ClipDescription, String>();
		indexCol.setSortable(false);
		indexCol.setPrefWidth(75.0);
		indexCol.setText("Index(0x)");
		// PropertyValueFactory finds the value by reflection. For the name indexStringProperty it
		// tries indexStringPropertyProperty() and then getIndexStringProperty(). A name that
		// matches neither leaves the cells blank rather than failing.
		indexCol.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
				"indexStringProperty"));
		soundClipTableView.getColumns().add(indexCol);

		// Each of the first eight columns shares this cell factory, which greys the text of empty
		// clips and of unused repeat fields.
		indexCol.setCellFactory(new FadedCellColor());

		startCol = new TableColumn<ClipDescription, String>();
		startCol.setSortable(false);
		startCol.setPrefWidth(100.0);
		startCol.setText("Start(0x)");
		startCol.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
				"startStringProperty"));
		soundClipTableView.getColumns().add(startCol);

		startCol.setCellFactory(new FadedCellColor());

		endCol = new TableColumn<ClipDescription, String>();
		endCol.setSortable(false);
		endCol.setPrefWidth(100.0);
		endCol.setText("End(0x)");
		endCol.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
				"endStringProperty"));
		soundClipTableView.getColumns().add(endCol);

		endCol.setCellFactory(new FadedCellColor());

		startRepeatCol = new TableColumn<ClipDescription, String>();
		startRepeatCol.setSortable(false);
		startRepeatCol.setPrefWidth(100.0);
		startRepeatCol.setText("Start Rep(0x)");
		startRepeatCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"startRepeatStringProperty"));
		soundClipTableView.getColumns().add(startRepeatCol);

		startRepeatCol.setCellFactory(new FadedCellColor());

		endRepeatCol = new TableColumn<ClipDescription, String>();
		endRepeatCol.setSortable(false);
		endRepeatCol.setPrefWidth(100.0);
		endRepeatCol.setText("End Rep(0x)");
		endRepeatCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"endRepeatStringProperty"));
		soundClipTableView.getColumns().add(endRepeatCol);

		endRepeatCol.setCellFactory(new FadedCellColor());

		soundStateMachineInitCol = new TableColumn<ClipDescription, String>();
		soundStateMachineInitCol.setSortable(false);
		soundStateMachineInitCol.setPrefWidth(100.0);
		soundStateMachineInitCol.setText("SM Init");
		soundStateMachineInitCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"soundStateMachineInitStringProperty"));
		soundClipTableView.getColumns().add(soundStateMachineInitCol);

		soundStateMachineInitCol.setCellFactory(new FadedCellColor());

		clipLengthCol = new TableColumn<ClipDescription, String>();
		clipLengthCol.setSortable(false);
		clipLengthCol.setPrefWidth(100.0);
		clipLengthCol.setText("Length");
		clipLengthCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"clipLengthStringProperty"));
		soundClipTableView.getColumns().add(clipLengthCol);

		clipLengthCol.setCellFactory(new FadedCellColor());

		mysterydataFieldCol = new TableColumn<ClipDescription, String>();
		mysterydataFieldCol.setSortable(false);
		mysterydataFieldCol.setPrefWidth(75.0);
		mysterydataFieldCol.setText("Data");
		mysterydataFieldCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"mysteryDataFieldStringProperty"));
		soundClipTableView.getColumns().add(mysterydataFieldCol);

		mysterydataFieldCol.setCellFactory(new FadedCellColor());

		rateFieldCol = new TableColumn<ClipDescription, String>();
		rateFieldCol.setSortable(false);
		rateFieldCol.setPrefWidth(75.0);
		rateFieldCol.setText("Rate");
		rateFieldCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"rate"));
		// The Rate and Format columns use combo box cells instead of FadedCellColor, so their text
		// is never greyed.
		rateFieldCol.setCellFactory(ComboBoxTableCell
				.forTableColumn(rateChoice));

		// setOnEditCommit replaces the column's default commit handler. This handler is therefore
		// the only path by which a chosen rate reaches the ClipDescription.
		rateFieldCol
				.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ClipDescription, String>>() {
					@Override
					public void handle(TableColumn.CellEditEvent<ClipDescription, String> event) {
						ClipDescription clip = event.getRowValue();
						clip.setRate(event.getNewValue());

					}
				});

		soundClipTableView.getColumns().add(rateFieldCol);

		encodingFieldCol = new TableColumn<ClipDescription, String>();
		encodingFieldCol.setSortable(false);
		encodingFieldCol.setPrefWidth(75.0);
		encodingFieldCol.setText("Format");
		encodingFieldCol
				.setCellValueFactory(new PropertyValueFactory<ClipDescription, String>(
						"encoding"));
		encodingFieldCol.setCellFactory(ComboBoxTableCell
				.forTableColumn(encodingChoice));

		// Works like the Rate handler: the chosen ADPCM or PCM string is stored on the row's clip
		// through setEncoding.
		encodingFieldCol
				.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ClipDescription, String>>() {
					@Override
					public void handle(TableColumn.CellEditEvent<ClipDescription, String> event) {
						ClipDescription clip = event.getRowValue();
						clip.setEncoding(event.getNewValue());
					}
				});

		soundClipTableView.getColumns().add(encodingFieldCol);

		clipScrollPane.setContent(soundClipTableView);
		contentPane.getChildren().add(clipScrollPane);

		Label clipCountLabel = new Label();
		clipCountLabel.setLayoutX(120.0);
		clipCountLabel.setLayoutY(745.0);
		// The row count in this label is fixed text and is not computed from the table.
		clipCountLabel
				.setText("255 Rows  ---  Addresses in Table are hex, Length is in decimal (bytes),  State Machine Initializaton field is in hex.");
		contentPane.getChildren().add(clipCountLabel);

		pauseButton = new Button();
		pauseButton.setLayoutX(592f);
		pauseButton.setLayoutY(800f);
		pauseButton.setMnemonicParsing(false);
		pauseButton.setText("Pause");
		pauseButton.setTooltip(new Tooltip("Pause the clip."));
		pauseButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// The paused state lives only in this button's label. Pause calls stop() and
				// Resume calls restart() on the same player. The Stop button does not reset this
				// label.
				if (pauseButton.getText().equals("Pause")) {
					protoSoundPlayer.stop();
					pauseButton.setText("Resume");
				} else {
					protoSoundPlayer.restart();
					pauseButton.setText("Pause");
				}
			}
		});
		contentPane.getChildren().add(pauseButton);

		decodeAndPlayClipButton = new Button();
		// The player is built around the Play button. The Play handler casts protoSoundPlayer back
		// to EventProtoSoundPlayer, which relies on this assignment.
		protoSoundPlayer = new EventProtoSoundPlayer(decodeAndPlayClipButton);
		decodeAndPlayClipButton
				.setTooltip(new Tooltip("Play the clip if present in table."));
		decodeAndPlayClipButton.setLayoutX(432f);
		decodeAndPlayClipButton.setLayoutY(800f);
		decodeAndPlayClipButton.setPrefWidth(156f);
		decodeAndPlayClipButton.setMaxWidth(156f);
		decodeAndPlayClipButton.setMinWidth(156f);
		decodeAndPlayClipButton.setMnemonicParsing(false);
		decodeAndPlayClipButton.setText("Play");
		decodeAndPlayClipButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// Nothing plays until a row has been selected at least once, and rows whose clip
				// is empty are skipped.
				if (currentTableIndex == null) {
					return;
				}
				ClipDescription clip = clips.getClipDescriptions().get(
						currentTableIndex);
				if (clip.isEmpty()) {
					return;
				}
				// The audio features are looked up by the clip's data field. The stereo flag and
				// separation are pushed to the player on every press, so changes to the checkbox
				// or slider apply to the next play.
				ProtoSoundAudioFeatures pAudioFeatures = clips
						.getAudioFeatures(clip.getMysteryDataField());
				((EventProtoSoundPlayer) protoSoundPlayer).setPlayAsStereo(stereoCheckBox.isSelected());
				((EventProtoSoundPlayer) protoSoundPlayer).setStereoSeperation((int)interleaveSlider.getValue());
				// With no known features, a warning goes to the message area and the built-in
				// ADPCM 5 kHz preset is used, for both whole clips and subclips.
				if (pAudioFeatures == null) {
					System.err
							.println("I'm not sure how to play this clip right now --> "
									+ clip.toString() + " --> GUESSING!");
					// The repeat count is only passed for subclip playback and must be set before
					// playSubclip is called.
					if (subclipCheckBox.isSelected()) {
						protoSoundPlayer.setRepeats(repeatSpinner.getValue());
						protoSoundPlayer.playSubclip(clip,
								ProtoSoundAudioFeatures.makeADPCM_5Khz());
					} else {
						protoSoundPlayer.play(clip,
								ProtoSoundAudioFeatures.makeADPCM_5Khz());
					}
				} else {
					if (subclipCheckBox.isSelected()) {
						protoSoundPlayer.setRepeats(repeatSpinner.getValue());
						protoSoundPlayer.playSubclip(clip, pAudioFeatures);

					} else {
						protoSoundPlayer.play(clip, pAudioFeatures);
					}
				}
			}
		});
		contentPane.getChildren().add(decodeAndPlayClipButton);

		subclipCheckBox = new CheckBox("Subclip");
		subclipCheckBox
				.setTooltip(new Tooltip("Select subclip if present in table."));
		subclipCheckBox.setLayoutX(433f);
		subclipCheckBox.setLayoutY(840f);
		subclipCheckBox.setSelected(false);
		contentPane.getChildren().add(subclipCheckBox);

		// The arguments are minimum 1, maximum 50 and initial value 1, so the subclip plays
		// between 1 and 50 times.
		repeatSpinner = new Spinner<Integer>(1, 50, 1);
		repeatSpinner.setTooltip(new Tooltip("Play subclip this many times."));
		repeatSpinner.setPrefWidth(70);
		repeatSpinner.setMaxWidth(70);
		repeatSpinner.setMinWidth(70);
		repeatSpinner.setLayoutX(520);
		repeatSpinner.setLayoutY(835);
		contentPane.getChildren().add(repeatSpinner);

		stopButton = new Button();
		stopButton.setLayoutX(377.0);
		stopButton.setLayoutY(800.0);
		stopButton.setTooltip(new Tooltip("Stop the recording."));
		stopButton.setMnemonicParsing(false);
		stopButton.setText("Stop");
		stopButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// This prints the button label, "Stop", into the message area before playback is
				// halted.
				System.out.println(stopButton.getText());
				protoSoundPlayer.stop();
			}
		});

		contentPane.getChildren().add(stopButton);

		Button saveButton = new Button();
		saveButton.setLayoutX(432f);
		saveButton.setLayoutY(880f);
		saveButton.setTooltip(new Tooltip("Save clip or subclip to a file."));
		saveButton.setMnemonicParsing(false);
		saveButton.setText("Save");
		saveButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				System.out.println(saveButton.getText());
				// Save has the same guards as Play and also needs a non-empty filename field,
				// because the output folder is derived from it.
				if (currentTableIndex == null) {
					return;
				}
				ClipDescription clip = clips.getClipDescriptions().get(
						currentTableIndex);
				if (clip.isEmpty()) {
					return;
				}

				String possibleSoundFilename = filenameField.getText();
				if (possibleSoundFilename == null
						|| possibleSoundFilename.equals("")) {
					return;
				}

				ProtoSoundAudioFeatures pAudioFeatures = clips
						.getAudioFeatures(clip.getMysteryDataField());
				// The output folder sits beside the sound file: for /x/y/a.mth the clips go to
				// /x/y/clipdata. mkdir creates only that last level, whose parent is the sound
				// file's own folder.
				File soundFile = new File(possibleSoundFilename);
				String pathPart = soundFile.getParent();

				File clipDir = new File(pathPart + "/" + CLIP_DIRNAME);
				if (!clipDir.exists()) {
					clipDir.mkdir();
				}
				// The raw bytes and PCM of the whole clip are always written. The subclip files
				// and the SM Init value are written only when the clip has repeats. close() comes
				// last, after every write.
				FileSoundWriter fsw = new FileSoundWriter(clipDir, clip,
						currentTableIndex);
				fsw.writeRawBytes();
				fsw.writePCM(pAudioFeatures);
				if (!clip.hasNoRepeats()) {
					fsw.writeSubclipRawBytes();
					fsw.writeSubclipPCM(pAudioFeatures);
					fsw.writeSMInit();
				}
				fsw.close();
			}
		});
		contentPane.getChildren().add(saveButton);

		File funnySteamHead = new File("./data/kk.jpg");
		// This small image is decorative and is added only when the file exists relative to the
		// working directory.
		if (funnySteamHead.exists() && funnySteamHead.isFile()) {
			final String fsh = "file:./data/kk.jpg";
			Image whistle = new Image(fsh);
			ImageView whistleView = new ImageView(whistle);
			whistleView.setLayoutX(51f);
			whistleView.setLayoutY(830f);
			whistleView.setFitWidth(60f);
			whistleView.setPreserveRatio(true);
			contentPane.getChildren().add(whistleView);
		}

		Label versionLabel = new Label();
		versionLabel.setLayoutX(40.0);
		versionLabel.setLayoutY(870.0);
		versionLabel.setText("Version "+VERSION_STRING);
		contentPane.getChildren().add(versionLabel);
	
		stereoCheckBox = new CheckBox("Simulate Stereo");
		stereoCheckBox.setTooltip(new Tooltip("Doubles the mono-channel and offsets by interleave below."));
		stereoCheckBox.setLayoutX(670f);
		stereoCheckBox.setLayoutY(800f);
		// Simulated stereo starts switched on. The interleave slider runs from 0 to 100, starts at
		// 100, and is truncated to an int when Play is pressed, so 37.8 becomes 37.
		stereoCheckBox.setSelected(true);
		contentPane.getChildren().add(stereoCheckBox);
		
		interleaveSlider = new Slider();
		interleaveSlider.setTooltip(new Tooltip("Set the faux stereo interleave of channel 1 and 2."));
		interleaveSlider.setLayoutX(670);
		interleaveSlider.setLayoutY(840);
		interleaveSlider.setMin(0);
		interleaveSlider.setMax(100);
		interleaveSlider.setValue(100);
		interleaveSlider.setShowTickLabels(true);
		interleaveSlider.setShowTickMarks(true);
		interleaveSlider.setMajorTickUnit(50f);
		interleaveSlider.setMinorTickCount(5);
		interleaveSlider.setBlockIncrement(10f);
		contentPane.getChildren().add(interleaveSlider);

		Label interleave = new Label();
		interleave.setLayoutX(685.0);
		interleave.setLayoutY(885.0);
		interleave.setText("Interleave Offset");
		contentPane.getChildren().add(interleave);
		
		// redirect all program output into the messages area
		mc = new MessageConsoleWithCachedRunLaters(messageArea);
		// The stream flushes on each println. Replacing both System.out and System.err sends
		// output from every class to the message area. Anything printed earlier in makeScene, such
		// as the startup "No images found" message, still goes to the original console.
		PrintStream ps = new PrintStream(mc, true);
		System.setOut(ps);
		System.setErr(ps);
		root.getChildren().addAll(contentPane);

		// The scene takes its size from the root's fixed preferred size.
		Scene scene = new Scene(root);
		return scene;
	}

	/**
	 * Cell factory that greys the text for two cases: a row whose clip is empty, and a cell
	 * reading 0xFFFFFFFF in a row whose clip has no repeats. All other text is black.
	 */
	private class FadedCellColor implements
			Callback<TableColumn<ClipDescription, String>, TableCell<ClipDescription, String>> {

		@Override
		public TableCell<ClipDescription, String> call(
				TableColumn<ClipDescription, String> column) {
			TableCell<ClipDescription, String> cell = new TableCell<ClipDescription, String>() {
				@Override
				public void updateItem(String item, boolean empty) {
					// Cells are reused across rows while scrolling. Every branch therefore sets
					// both the colour and the text, so a grey cell does not stay grey when it
					// later shows a normal clip.
					super.updateItem(item, empty);
					// Empty cells have a null item and fall through to the last branch, which
					// shows no text in black.
					if (item != null
							&& getTableRow().getItem()
									.isEmpty()) {
						setTextFill(javafx.scene.paint.Color.LIGHTGRAY);
						setText(item);
					} else if (item != null && item.equals("0xFFFFFFFF")
							&& getTableRow().getItem()
									.hasNoRepeats()) {
						setTextFill(javafx.scene.paint.Color.LIGHTGRAY);
						setText(item);
					} else {
						setTextFill(javafx.scene.paint.Color.BLACK);
						setText(item);
					}
				}
			};
			return cell;
		}
	}

	/**
	 * Keeps currentFilename equal to the filename field's text, including paths typed by hand and
	 * paths filled in by the restore step or the browse dialog.
	 */
	private class GetFilename implements ChangeListener<String> {
		@Override
		public void changed(ObservableValue<? extends String> observableValue,
				String oldValue, String newValue) {
			currentFilename = newValue;
		}
	}
	
	/**
	 * Handles Add Image. It loads the chosen image file or the first image inside a zip, shows it
	 * in the image pane, creating that pane if startup did not, and records the path as the last
	 * image.
	 */
	public class ImageFileSelect implements EventHandler<ActionEvent> {
		
		private FileChooser fileChooser;
		private AnchorPane ap;
		private Stage stage;
		
		public ImageFileSelect(FileChooser fileChooser, AnchorPane ap, Stage stage) {
			this.fileChooser = fileChooser;
			this.ap = ap;
			this.stage = stage;
		}

		@Override
		public void handle(ActionEvent e) {
			File selection = fileChooser.showOpenDialog(stage);
			// A cancelled dialog returns null and does nothing; a path that no longer exists is
			// ignored in the same way.
			if (selection != null && selection.exists()) {
				String path = selection.getAbsolutePath();
				Image img = null;
				if (ZipFileReader.isZipFileStatic(path)) {
					ZipFileReader zipr = new ZipFileReader();
					try {
						List<Image> images = zipr.zipFileGetImages(path);
						if (images.size() <= 0) {
							System.err.println("No images found at path --> "+path);
						} else {
							img = images.get(0);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					img = new Image(selection.toURI().toString());
				}
				if (img != null) {
					ImageView imgView = new ImageView(img);
					imgView.setFitWidth(450.0);
					imgView.setPreserveRatio(true);
					// This ties the new view to the shared zoom value, in place of the view it replaces.
					if (imageZoom != null) zoomProperty.removeListener(imageZoom);
					// The old listener is removed first, so the zoom no longer resizes the view
					// being replaced and only the new view follows the shared zoom value.
					zoomProperty.addListener(imageZoom = new InvalidationListener() {
						@Override
						public void invalidated(Observable observable) {
							imgView.setFitWidth(zoomProperty.get() * 4);
							imgView.setFitHeight(zoomProperty.get() * 3);
						}
					});
					// no image was shown at startup, so the image pane does not exist yet
					if (imageScrollPane == null) {
						// This pane is sized by preferred size only, unlike the startup pane,
						// which also fixes its min and max. Both get the same wheel-zoom filter.
						imageScrollPane = new ScrollPane();
						imageScrollPane.setLayoutX(530.0);
						imageScrollPane.setLayoutY(107.0);
						imageScrollPane.setPrefSize(475.0, 247.0);
						imageScrollPane.addEventFilter(ScrollEvent.ANY, wheelZoom);
						ap.getChildren().add(imageScrollPane);
					}
					// Setting the content replaces any earlier image view in the pane.
					imageScrollPane.setContent(imgView);
					// The path is saved only when an image was actually produced, so a zip with no
					// images leaves the stored path unchanged.
					spref.saveLastImageFile(path);
				}
			}
		}
	}

	/**
	 * Handles New Sound File. It puts the chosen path in the field, stores it as the last sound
	 * file and analyzes it straight away.
	 */
	public class SoundFileSelect implements EventHandler<ActionEvent> {
		
		private TextField field;
		private FileChooser fileChooser;
		private Stage stage;

		public SoundFileSelect(TextField field, FileChooser fileChooser, Stage stage) {
			this.field = field;
			this.fileChooser = fileChooser;
			this.stage = stage;
		}

		@Override
		public void handle(ActionEvent e) {
			File selection = fileChooser.showOpenDialog(stage);
			if (selection != null) {
				String filePath = selection.getAbsolutePath();
				// The path must be in the field before analyzeSoundFile runs, because that method
				// reads the field rather than taking the path as an argument. Setting the text
				// also updates currentFilename through its listener.
				field.setText(filePath);
				field.requestLayout();
				spref.saveLastSoundFile(filePath);
				analyzeSoundFile();
			}
		}
	}

	/**
	 * Rebuilds the clip table from the file named in the filename field, and does nothing for a
	 * null or empty field.
	 */
	private void analyzeSoundFile() {
		String possibleSoundFilename = filenameField.getText();
		if (possibleSoundFilename == null || possibleSoundFilename.equals("")) {
			return;
		}
		// Clearing first ensures rows from the previous file do not remain when the new file
		// yields fewer clips or none.
		clips.clear();
		clips.analyze(filenameField.getText());
		// The count is printed only when the analysis found protosound data.
		if (clips.hasProtoSound()) {
			System.out.println("--> "+clips.getClipsWithSound()+" clips found.");
		}
	}

	@Override
	public void start(Stage stage) throws Exception {
		// makeScene is called with this stage, which then owns the file dialogs. The scene must
		// exist before sizeToScene can size the window to the root's fixed 1030 by 960.
		stage.setScene(makeScene(stage));
		stage.setMinWidth(800f);
		stage.setMinHeight(800f);
		stage.sizeToScene();
		stage.setResizable(true);
		stage.setTitle("ADPCM");
		// mainStage is set before the window is shown, so confirmClose can use it as the dialog
		// owner and for centering.
		this.mainStage = stage;
		stage.setOnCloseRequest(confirmCloseEventHandler);
		stage.show();
	}

    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the FX thread.
        launch(args);
	}
    
	/**
	 * Runs on every close request for the main window. It blocks on a modal dialog and consumes
	 * the event unless the user confirms, which keeps the window open.
	 */
	private void confirmClose(WindowEvent event) {
		Alert closeConfirmation = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure you want to exit?");
		Button exitButton = (Button) closeConfirmation.getDialogPane().lookupButton(ButtonType.OK);
		exitButton.setText("Exit");
		closeConfirmation.setHeaderText("Confirm Exit");
		closeConfirmation.initModality(Modality.APPLICATION_MODAL);
		closeConfirmation.initOwner(mainStage);

		// center the dialog over the main stage
		double modx = (closeConfirmation.getWidth()/2);
		double mody = (closeConfirmation.getHeight()/2);
		closeConfirmation.setX((mainStage.getX() + (mainStage.getWidth()/2))-modx);
		closeConfirmation.setY((mainStage.getY() + (mainStage.getHeight()/2))-mody);
		
		Optional<ButtonType> closeResponse = closeConfirmation.showAndWait();
		// Cancel or closing the dialog gives a result other than OK. Consuming the close event
		// then stops the window from closing.
		if (!ButtonType.OK.equals(closeResponse.get())) {
			event.consume();
		}
	}

}
