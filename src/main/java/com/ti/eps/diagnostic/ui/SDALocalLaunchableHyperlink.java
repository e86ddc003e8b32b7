/*
 * A JavaFX hyperlink that, whether clicked or activated with Enter, asks SDASaveAsAction to open
 * the folder of the saved file. It can also hold a File whose absolute path becomes its text.
 */
package com.ti.eps.diagnostic.ui;

import com.ti.eps.diagnostic.actions.SDASaveAsAction;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.control.Hyperlink;

public class SDALocalLaunchableHyperlink extends Hyperlink {

    /**
     *  File reference for this directory link.
     */
    private File file;

    /**
     * A null file is stored but leaves the text and disabled state unchanged; a non-null file
     * enables the link and shows its path.
     */
    public void setFile(final File file) {
        this.file = file;
        if (this.file != null) {
            setDisable(false);
            this.setText(file.getAbsolutePath());
        }
    }

    public File getFile() {
        return this.file;
    }

    public SDALocalLaunchableHyperlink() {
        super();

        // Pressing Enter fires the hyperlink
        final SDALocalLaunchableHyperlink hyperlink = this;
        this.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(final KeyEvent event) {
                onKeyPressed(event);
            }

            private void onKeyPressed(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    // Consuming Enter keeps it from propagating further, and fire() runs the same
                    // action handler as a mouse click.
                    event.consume();
                    hyperlink.fire();
                }
            }
        });

        // Set hyperlink's action to opening the saved file's directory.
        this.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {
                openFolder();               
            }
            
            // Uses the file recorded by SDASaveAsAction, not the file held by this link.
            private void openFolder() {
                SDASaveAsAction.openSavedFileFolder();               
            }

        });
    }
}
