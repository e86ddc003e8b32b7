/*
 * Shows modal information, confirmation and error dialogs from a single FXML-loaded controller
 * instance that every call reuses. The static initializer loads the layout into that instance and
 * wires both buttons to record selectedOption and close the shared stage. Each show method sets
 * the buttons and icon, then calls showDialog. showDialog creates the stage on first use, owned by
 * the main window, and blocks in showAndWait until the dialog closes. Because the controls and
 * stage persist between calls, each show method must reset any control an earlier call changed.
 */
package com.ti.eps.diagnostic.ui;

import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.ui.utils.TIButton;
import com.ti.eps.diagnostic.utils.SDADiagnosticResourceBundle;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.et.utils.TILogger;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class SDADiagnosticDialog {

	public static final int	YES_OPTION = 0;
	public static final int NO_OPTION = 1;

	static Stage dialogStage;
	/**
	 * Written by the button handlers and read by showOptionDialog after showAndWait returns. It
	 * keeps the preset NO_OPTION when the window is closed without a button.
	 */
	static int selectedOption; // option selected by the user

	private static final String FXML_PATH = "/com/ti/eps/diagnostic/ui/diagnosticsDialog.fxml";
	private static final double MESSAGE_HEIGHT = 65;
	private static final double MIN_WIDTH = 675;
	/**
	 * Equals Region.USE_COMPUTED_SIZE, which returns the message pane to its computed height.
	 */
	private static final double AUTO_HEIGHT = -1;

	@FXML private Label lblMessage;
	@FXML private VBox vbox;
	@FXML private TIButton btnLeft;
	@FXML private ImageView ivMessageIcon;
	@FXML private Text lblTitle;
	@FXML private BorderPane outerPane;
	@FXML private TIButton btnRight;
	@FXML private ScrollPane message;

	private static SDADiagnosticDialog instance = null;

	private static Image icon;

	static {
		// Runs on first use of the class, so the controls exist before any show method touches
		// them. A loading failure is only logged.
		SDADiagnosticDialog dialog = getInstance();
		try {
			FXMLLoader loader = new FXMLLoader(dialog.getClass().getResource(FXML_PATH));
			loader.setResources(SDADiagnosticResourceBundle.BUNDLE);
			loader.setController(dialog);
			loader.load();
			dialog.btnRight.setOnAction(new EventHandler<ActionEvent>() {

				public void handle(ActionEvent e) {
					selectedOption = NO_OPTION;
					dialogStage.close();
				}
			});
			dialog.btnLeft.setOnAction(new EventHandler<ActionEvent>() {

				public void handle(ActionEvent e) {
					selectedOption = YES_OPTION;
					dialogStage.close();
				}
			});
		} catch (IOException e) {
			TILogger.logError(dialog.getClass().getName(), "Error loading fxml file: " + FXML_PATH, e);
		}
	}

	private SDADiagnosticDialog() {}

	private static synchronized SDADiagnosticDialog getInstance() {
		if (instance == null)
			instance = new SDADiagnosticDialog();
		return instance;
	}

	private void loadFxml() {
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(FXML_PATH));
			loader.setResources(SDADiagnosticResourceBundle.BUNDLE);
			loader.setController(this);
			loader.load();
			btnRight.setOnAction(new EventHandler<ActionEvent>() {

				public void handle(ActionEvent e) {
					selectedOption = NO_OPTION;
					dialogStage.close();
				}
			});
			btnLeft.setOnAction(new EventHandler<ActionEvent>() {

				public void handle(ActionEvent e) {
					selectedOption = YES_OPTION;
					dialogStage.close();
				}
			});
		} catch (IOException e) {
			TILogger.logError(getClass().getName(), "Error loading fxml file: " + FXML_PATH, e);
		}
	}

	private static void createStage() {

		// outerPane can be the root of only one Scene, so the stage is built once and reused.
		// Owner and modality are set here because JavaFX requires them before the stage is first
		// shown.
		Scene scene = new Scene(getInstance().outerPane);
		dialogStage = new Stage();
		dialogStage.setScene(scene);
		dialogStage.initOwner(SDATIDiagnostic.getMainWindow());

		if (icon != null)
			dialogStage.getIcons().add(icon);

		dialogStage.initModality(Modality.APPLICATION_MODAL);

		scene.getStylesheets().add(getInstance().getClass().getResource("/com/ti/eps/diagnostic/diagnostics_theme.css").toExternalForm());
	}

	private static void applyTitle(Stage stage) {
		// Removing the in-layout title leaves only the window title. On later calls lblTitle is no
		// longer a child, so the remove changes nothing, but its text still supplies the title.
		getInstance().vbox.getChildren().remove(getInstance().lblTitle);
		stage.setTitle(getInstance().lblTitle.getText());
	}

	public static boolean isShowing() {
		if (dialogStage != null) {
			if (dialogStage.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * dialogStage exists only after the first showDialog call, so callers need a dialog to have
	 * been shown first.
	 */
	public static ReadOnlyBooleanProperty showingProperty() {
		return dialogStage.showingProperty();
	}

	public static void showInformationDialog(Stage owner, String message, String title) {
		getInstance().btnLeft.setVisible(false);
		getInstance().btnRight.setText(SDADiagnosticStrings.getMessage("confirmation.ok"));
		getInstance().ivMessageIcon.setImage(new Image(getInstance().getClass().getResource("/com/ti/eps/diagnostic/icons/dialog_information.png").toExternalForm()));
		// Saves the current minimum width so the 65-high message area and 675 minimum width apply
		// only to this dialog and are restored after it closes.
		double minWidth = getInstance().outerPane.getMinWidth();
		getInstance().message.setPrefHeight(MESSAGE_HEIGHT);
		getInstance().outerPane.setMinWidth(MIN_WIDTH);
		showDialog(message, title);
		getInstance().message.setPrefHeight(AUTO_HEIGHT);
		getInstance().outerPane.setMinWidth(minWidth);
	}


	public static int showOptionDialog(Stage owner, String message, String title) {
		// Preset so that closing the window without pressing a button yields NO_OPTION. btnLeft is
		// made visible again because information and error dialogs hide it.
		selectedOption = NO_OPTION;
		getInstance().btnLeft.setVisible(true);
		getInstance().btnRight.setVisible(true);
		getInstance().btnLeft.setText(SDADiagnosticStrings.getMessage("confirmation.ok"));
		getInstance().btnRight.setText(SDADiagnosticStrings.getMessage("confirmation.cancel"));
		getInstance().ivMessageIcon.setImage(new Image(getInstance().getClass().getResource("/com/ti/eps/diagnostic/icons/dialog_question.png").toExternalForm()));
		showDialog(message, title);
		return selectedOption;
	}


	public static void showErrorDialog(Stage owner, String message) {
		getInstance().btnLeft.setVisible(false);
		getInstance().btnRight.setText(SDADiagnosticStrings.getMessage("confirmation.ok"));
		getInstance().ivMessageIcon.setImage(new Image(getInstance().getClass().getResource("/com/ti/eps/diagnostic/icons/dialog_error.png").toExternalForm()));
		showDialog(message, SDADiagnosticStrings.getMessage("app.standalone.title"));
	}

	
	private static void showDialog(String message, String title) {
		if (dialogStage == null) {
			createStage();
		}
		
		getInstance().lblTitle.setText(title);
		getInstance().lblMessage.setText(message);
		applyTitle(dialogStage);
		dialogStage.setResizable(false);
		dialogStage.setMaximized(false);
		// Blocks until a button handler or the window closes the stage, so callers read
		// selectedOption and restore layout only afterwards.
		dialogStage.showAndWait();

		// Toggle the main window's resizable flag once the dialog has closed
		toggleMainWindowResizable();
	}


	/**
	 * Before the stage exists, the image is kept in icon and added by createStage. Afterwards it
	 * replaces the stage's icons directly.
	 */
	public static void setIcon(Image image) {
		if (dialogStage != null) {
			dialogStage.getIcons().clear();
			dialogStage.getIcons().add(image);
		} else {
			icon = image;
		}

	}

	private static void toggleMainWindowResizable() {
		Stage stage = SDATIDiagnostic.getMainWindow();

		BooleanProperty prop = stage.resizableProperty();
		// Setting true then false leaves the main window non-resizable while still firing change
		// events, even if it was already non-resizable.
		prop.setValue(Boolean.TRUE);
		prop.setValue(Boolean.FALSE);
	}

}
