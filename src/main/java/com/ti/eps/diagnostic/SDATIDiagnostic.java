package com.ti.eps.diagnostic;

import com.ti.eps.diagnostic.actions.SDACancelAction;
import com.ti.eps.diagnostic.model.DiagnosticParameters;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.eps.diagnostic.ui.SDADiagnosticMainPane;
import com.ti.eps.diagnostic.utils.LockAppManager;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.et.sda.verifier.SDAVerifier;
import com.ti.et.utils.TILogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Main class of our Standalone ConfigTool application. It is responsible for
 * launching the main UI application, performing initializations and launching
 * an insatnce of the Application.
 * 
 */
public class SDATIDiagnostic extends Application {

	private static Stage mainWindow;
	@Override
	public void init() {
		
		// Without launch parameters the launcher values are left unset and the tool starts without
		// them.
		Parameters parameters = getParameters();
		if (parameters == null) {
			return;
		}
		Map<String, String> map = parameters.getNamed();
		try {
			// Named parameters come from arguments like --p=12 --v=1.0.0.0001. With none given,
			// nothing is stored. A missing or non-numeric p makes Integer.valueOf throw
			// NumberFormatException, which is only logged, so startup continues without launcher
			// parameters.
			if (!map.isEmpty()) {
				DiagnosticParameters diagnosticParameters = new DiagnosticParameters();
				diagnosticParameters.setLaucherProductId(Integer.valueOf(map.get("p")));
				diagnosticParameters.setLauncherVersion(map.get("v"));
				SDADiagnosticUtils.setLauncherParameters(diagnosticParameters);
			}
		} catch (NumberFormatException e) {
			TILogger.logInfo(SDATIDiagnostic.class.getSimpleName(), "Incorrect parameter format, write: --p=<ID> --v=<x.x.x.xxxx> ");
		}
	}
	/**
	 * Starts the diagnostic tool and initialize it
	 */
	public void start(Stage primaryStage) throws Exception {
		// The stage is kept first, so that start-up error dialogs have their owner.
		SDATIDiagnostic.setMainWindow(primaryStage);
		// Runs before the window is built. It may end the process when another instance holds the
		// lock, so no window is shown.
		initialize();
		SDADiagnosticMainPane mainPane = new SDADiagnosticMainPane();
		// Fixed 558x450 size; the stage is made non-resizable below, so the layout only has to fit
		// this size.
		Scene mainScene = new Scene(mainPane, 558, 450);
		mainScene.getStylesheets().add(getClass().getResource("diagnostics_theme.css").toExternalForm());
		StringBuffer appTitle = new StringBuffer();	
		appTitle.append(SDADiagnosticStrings.getMessage("app.standalone.title"));
		appTitle.append(" v");	
		appTitle.append(SDADiagnosticUtils.getCurrentVersionFromManifest());
		primaryStage.setTitle(appTitle.toString());
		primaryStage.setScene(mainScene);
		primaryStage.setResizable(false);
		// The window and dialog icon are only set off macOS. On macOS the dialogs keep their
		// default icon.
		if(!SDADiagnosticUtils.isMac()) {
			String iconFile = "/com/ti/eps/diagnostic/icons/configTool32.png";
			Image icon = new Image(getClass().getResource(iconFile).toExternalForm());
			primaryStage.getIcons().add(icon);
			SDADiagnosticDialog.setIcon(icon);
		}
		// The close request is consumed, so the window stays open unless the user confirms in
		// SDACancelAction. That action ends the process with System.exit(0).
		primaryStage.getScene().getWindow().setOnCloseRequest(new EventHandler<WindowEvent>() {
			
			private SDATIDiagnostic tool;
	
			private static void closeWindow(WindowEvent event) {
				event.consume();
				SDACancelAction cancel = new SDACancelAction();
				cancel.execute();
			}
	
			@Override
			public final void handle(final WindowEvent event) {
				event.consume();
				SDACancelAction cancel = new SDACancelAction();
				cancel.execute();
			}
		});
		primaryStage.show();
	}
	
	/**
	 * Here we start the application 
	 */
	public static void main(String[] args) {
		launch(args);
	}
	
	/**
	 * Initialization of the log, folders, licenses and SW versions
	 */
	private void initialize() {
		// Order matters: the locale is set before anything logs or loads messages, and logs are
		// ready before the verifier and lock check write to them.
		setLocale();
		SDADiagnosticUtils.initializeLogs();
		verifyClasses();
		checkRunningInstance();
		initFolders();
		SDADiagnosticUtils.initTISWversions();
		SDADiagnosticUtils.initTIInstalledSW();
		SDADiagnosticUtils.initalizeLicenses();
		// This runs after initFolders and replaces the user app data folder it set with the log
		// path.
		SDADiagnosticUtils.setUserAppDataFolder(SDADiagnosticUtils.getAppDataPath().getLogPath());
	}
	
	/**
	 * Verifies the classes of our applications
	 */
	private static void verifyClasses() {
		ArrayList<String> jars = new ArrayList<String>();
		jars.add("sda_core.jar");
		jars.add("sda_diagnostic.jar");
		SDAVerifier verifier = new SDAVerifier(jars);
		verifier.verifyClasses();
	}
	
	/**
	 * Check if there is any another instance of this application running before starting the UI
	 */
	private void checkRunningInstance() {
		// Every instance uses the same lock name. A second instance exits with status 1 before any
		// UI exists.
		LockAppManager instance = new LockAppManager("TI-Diagnostics");
		if (instance.isAppRunningMultipleInstance()) {
			TILogger.logWarning(getClass().getName(), "Application already running, closing this instance...");
			System.exit(1);
		}
	}
	/**
	 * Here we initialize all the folders our application will use,
	 * depending of the operating system.
	 * For Windows we use system properties and for MAC we use a method to initilaize these values.
	 */
	private void initFolders() {
		TILogger.logInfo(getClass().getName(), "Initialize client applications folders");
		// Each folder defaults to an empty string, so the setters never get null. On macOS sysApps
		// always stays empty.
		String UAD = "";
		if(!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.UAD") != null) {
				UAD = System.getProperty("app.sda.UAD");
			}
		} else {
			UAD = SDADiagnosticUtils.getMacOSFolder(SDADiagnosticUtils.DIR_PREFERENCES);
		}
		
		String myDocs = "";
		if(!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.myDocs") != null) {
				myDocs = System.getProperty("app.sda.myDocs");
			}
		} else {
			myDocs = SDADiagnosticUtils.getMacOSFolder(SDADiagnosticUtils.DIR_DOCUMENTS);
		}
		
		String sysApps = "";
		if(!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.sysApps") != null) {
				sysApps = System.getProperty("app.sda.sysApps");
			}
		}
		SDADiagnosticUtils.setUserAppDataFolder(UAD);
		SDADiagnosticUtils.setUserDocsFolder(myDocs);
		SDADiagnosticUtils.setApplicationsFolder(sysApps);
	}
	/**
	 * In case of Windows OS, we look for info about the language and country to show the information
	 * in the correct language 
	 */
	private static void setLocale () {
		String language;
		//If it is Mac OSX, we should use the user locale defined in the OS.
		if (!SDADiagnosticUtils.isMac()) {
			language = System.getProperty("user.language.format");
			// If it is Windows, we can ask for the Locale info to appear textually in our
			// language
			// other than English
			String country = System.getProperty("user.country.format");
			if (country != null && language != null) {
				Locale.setDefault(new Locale(language, country));
			}
		}
	}
	/**
	 * MainWindow (Singleton)
	 * @return main stage of this JavaFX application
	 */
	public static Stage getMainWindow() {
		return mainWindow;
	}

	public static void setMainWindow(Stage mainWindow) {
		SDATIDiagnostic.mainWindow = mainWindow;
	}
}
