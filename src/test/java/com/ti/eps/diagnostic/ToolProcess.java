package com.ti.eps.diagnostic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Test helper: runs the tool in a child JVM as its start command does. In the child, main prints
 * what the user would see: each dialog's message (then presses the button that -Dtool.answer names,
 * by default the right one, OK or Cancel), and the main window's title, size and software details
 * before and after choosing the second product; then it presses the buttons that -Dtool.press
 * names, "close" standing for the window's close box.
 */
public class ToolProcess {

	final Process process;
	final List<String> lines = new ArrayList<>();

	/** Arguments that start with -D are the child JVM's; the others are the tool's. */
	ToolProcess(Path folder, Path home, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Duser.home=" + home, "-Dsda.sharedata.base=" + home.resolve("ProgramData")));
		List<String> toolArgs = new ArrayList<>();
		for (String arg : args) {
			(arg.startsWith("-D") ? command : toolArgs).add(arg);
		}
		command.add(ToolProcess.class.getName());
		command.addAll(toolArgs);
		process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try {
				process.inputReader().lines().forEach(line -> {
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				});
			} catch (UncheckedIOException e) {
				// The child was stopped.
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits for a printed line that starts with the prefix and returns it, or null. */
	String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		synchronized (lines) {
			while (System.currentTimeMillis() < end) {
				for (String line : lines) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
				lines.wait(500);
			}
		}
		return null;
	}

	int exitCode() throws InterruptedException {
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			return -1;
		}
		return process.exitValue();
	}

	/** A folder holding diagnostic.properties with the given lines, or none when null. */
	static Path installFolder(Path parent, String properties) throws IOException {
		Path folder = Files.createDirectories(parent.resolve("install"));
		if (properties != null) {
			Files.writeString(folder.resolve("diagnostic.properties"), properties);
		}
		return folder;
	}

	public static void main(String[] args) throws Exception {
		Thread watcher = new Thread(() -> {
			boolean windowSeen = false;
			while (true) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				try {
					Platform.runLater(ToolProcess::answerDialogs);
				} catch (IllegalStateException toolkitNotStarted) {
					continue;
				}
				Stage main = SDATIDiagnostic.getMainWindow();
				if (!windowSeen && main != null && main.isShowing()) {
					windowSeen = true;
					Platform.runLater(() -> describe(main));
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		SDATIDiagnostic.main(args);
	}

	private static void answerDialogs() {
		for (Window window : new ArrayList<>(Window.getWindows())) {
			Scene scene = window.getScene();
			if (window.isShowing() && scene.lookup("#btnRight") != null) {
				String answer = System.getProperty("tool.answer", "btnRight");
				System.out.println("DIALOG " + ((Label) scene.lookup("#lblMessage")).getText());
				((Button) scene.lookup("#" + answer)).fire();
				System.out.println("PRESSED " + answer);
			}
		}
	}

	private static void describe(Stage main) {
		Scene scene = main.getScene();
		ComboBox<?> software = (ComboBox<?>) scene.lookup("#cbSoftware");
		String details = software != null ? software.getItems().toString() : "label " + softwareLabel(scene);
		System.out.println("WINDOW " + main.getTitle() + " | " + scene.getWidth() + "x" + scene.getHeight() + " | "
				+ details + " | " + text(scene, "#lblVersion") + " | " + text(scene, "#lblLicense"));
		if (software != null && software.getItems().size() > 1) {
			software.getSelectionModel().select(1);
			System.out.println("CHOSEN " + software.getValue() + " | " + text(scene, "#lblVersion") + " | "
					+ text(scene, "#lblLicense"));
		}
		for (String id : System.getProperty("tool.press", "").split(",")) {
			if (id.equals("close")) {
				Platform.runLater(() -> main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST)));
			} else if (!id.isEmpty()) {
				Platform.runLater(((Button) scene.lookup("#" + id))::fire);
			}
		}
	}

	/** The label that stands in the combo box's place when one product is named. */
	private static String softwareLabel(Scene scene) {
		for (Node node : ((GridPane) scene.lookup("#detailsPane")).getChildren()) {
			if (node instanceof Label && Integer.valueOf(0).equals(GridPane.getRowIndex(node))
					&& Integer.valueOf(1).equals(GridPane.getColumnIndex(node))) {
				return ((Label) node).getText();
			}
		}
		return null;
	}

	private static String text(Scene scene, String id) {
		return ((Label) scene.lookup(id)).getText();
	}
}
