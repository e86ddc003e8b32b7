package com.ti.eps.diagnostic.ui;

import com.ti.eps.diagnostic.actions.SDAAbstractAction;
import com.ti.eps.diagnostic.actions.SDACancelAction;
import com.ti.eps.diagnostic.actions.SDACheckAdminPrivilegesAction;
import com.ti.eps.diagnostic.actions.SDACheckNetworkInfoAction;
import com.ti.eps.diagnostic.actions.SDACheckOpenPortAction;
import com.ti.eps.diagnostic.actions.SDACollectLogsAction;
import com.ti.eps.diagnostic.actions.SDAPingTIServerAction;
import com.ti.eps.diagnostic.actions.SDASaveAsAction;
import com.ti.eps.diagnostic.actions.SDASendToTIAction;
import com.ti.eps.diagnostic.actions.SDAWorkerController;
import com.ti.eps.diagnostic.commands.EthernetBehavior;
import com.ti.eps.diagnostic.commands.TcpBehavior;
import com.ti.eps.diagnostic.ui.utils.TIButton;
import com.ti.eps.diagnostic.utils.SDADiagnosticResourceBundle;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.IOException;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

public class SDADiagnosticMainPane extends BorderPane {

    @FXML
    private GridPane detailsPane;
    @FXML
    ComboBox<String> cbSoftware;
    @FXML
    private TIButton btnSaveAs;
    @FXML
    private TIButton btnStart;
    @FXML
    TIButton btnSendToTI;
    @FXML
    private TIButton btnQuit;
    @FXML
    private ProgressBar pbLogs;
    @FXML
    private Label lblpbLogs;
    @FXML
    private ProgressBar pbEthernetInfo;
    @FXML
    private Label lblpbEthernetInfo;
    @FXML
    private ProgressBar pbPort80;
    @FXML
    private Label lblpbPort80;
    @FXML
    private ProgressBar pbPort5093;
    @FXML
    private Label lblpbPort5093;
    @FXML
    private ProgressBar pbTCPInfo;
    @FXML
    private Label lblpbTCPInfo;
    @FXML
    private ProgressBar pbPingTIServer;
    @FXML
    private Label lblpbPingTIServer;
    @FXML
    private ProgressBar pbAdminPrivileges;
    @FXML
    private Label lblpbAdminPrivileges;
    @FXML
    private ProgressBar pbPort443;
    @FXML
    private Label lblpbPort443;
    @FXML
    private Label lblLicense;
    @FXML
    private Label lblVersion;

    // Maximum width allowed for the ZipLocation link
    private static final double MAX_WIDTH_RATIO = 0.67;
    private SDALocalLaunchableHyperlink zipLocationLink = new SDALocalLaunchableHyperlink();
    private Label zipLocationLabel = new Label();

    // FXML container file.
    private static final String FXML_PATH = "/com/ti/eps/diagnostic/ui/diagnosticsMainPane.fxml";

    /**
     * Constructor.
     */
    public SDADiagnosticMainPane() {
        // Load FXML, set controller and root, and set ID
        loadFxml();

        // Bind buttons states to Action state
        bindControls();

        // Populate Software list
        populateSoftwareList();
    }

    /**
     * Loads the pane's FXML file, sets the resource bundle, sets the controller and root, and sets the ID.
     */
    private void loadFxml() {
        try {
            // The FXML fields stay null until load() runs, so this must run before bindControls()
            // and populateSoftwareList().
            FXMLLoader loader = new FXMLLoader(getClass().getResource(FXML_PATH));
            loader.setResources(SDADiagnosticResourceBundle.BUNDLE);
            loader.setController(this);
            loader.setRoot(this);
            loader.load();

            // The ID is the simple class name, "SDADiagnosticMainPane".
            this.setId(this.getClass().getSimpleName());
        } catch (IOException e) {
            TILogger.logError(getClass().getName(), "Error loading fxml file: " + FXML_PATH, e);
        }
    }

    /**
     * Binds the app's buttons to the controller's actions.
     */
    private void bindControls() {

        // ================================================================================================================
        // Bind pane's buttons to Action state
        // ================================================================================================================
        // This will be finish task to be executed
        SDASaveAsAction finishAction = new SDASaveAsAction();
        // The same SDASaveAsAction instance is run by btnSaveAs below, so the controller and the
        // button share one save action.
        SDAWorkerController.setFinishAction(finishAction);

        // Bind Button SaveAS to workers finished property. Note this button can be used only after Controllers has been
        // Finished.
        btnSaveAs.disableProperty().bind(SDAWorkerController.fininshedProperty.not());

        // Bind Button SendToTI to file associated to the finishAction is already saved
        btnSendToTI.disableProperty().bind(SDASaveAsAction.savedSuccessfulyProperty.not().or(SDAWorkerController.aliveProperty));

        // Bind Button Start to alive property. This button can be used only after Controller has been finish
        btnStart.disableProperty().bind(SDAWorkerController.aliveProperty);

        // Bind Software combo box to alive property. Setting this property here, will overwrite any other settings set in .fxml file
        cbSoftware.disableProperty().bind(SDAWorkerController.aliveProperty);

        // Register Listener to manage SDAWorkerController alive property
        SDAWorkerController.aliveProperty.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                setBusyCursor(newValue);
            }

            // The cursor is set on the scene, so it changes over the whole window, not just this
            // pane.
            private void setBusyCursor(final Boolean value) {
                if (value) {
                    getScene().setCursor(Cursor.WAIT);
                } else {
                    getScene().setCursor(Cursor.DEFAULT);
                }
            }
        });

        // Register Listener to manage SDASaveAsAction saved property. We only want do do it when the file is saved successfully
        SDASaveAsAction.savedSuccessfulyProperty.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                focusSendOnSaved(newValue);
            }

            private void focusSendOnSaved(final Boolean value) {
                // Only a transition to true updates the link; resetting the flag to false changes
                // nothing.
                if (value) {
                    updateZipLocation();

                    // Force sendToTI to receive focus
                    btnSendToTI.requestFocus();
                }
            }
        });

        // Bind Button Quit to cancel the actions; hovering it shows the default cursor
        btnQuit.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {
                cancel();
            }

            private void cancel() {
                final SDACancelAction cancelAction = new SDACancelAction();
                cancelAction.execute();
            }
        });

        // Quit stays enabled while workers run, so over it the cursor returns to default.
        btnQuit.setOnMouseEntered(new EventHandler<Event>() {

            @Override
            public void handle(final Event event) {
                getScene().setCursor(Cursor.DEFAULT);
            }
        });

        btnQuit.setOnMouseExited(new EventHandler<Event>() {

            @Override
            public void handle(final Event event) {
                // On leaving Quit, the cursor goes back to the busy state if workers are still
                // alive.
                if (SDAWorkerController.isAlive()) {
                    getScene().setCursor(Cursor.WAIT);
                } else {
                    getScene().setCursor(Cursor.DEFAULT);
                }
            }
        });

        // Bind Button SaveAs to execute ZIP and Save Action
        btnSaveAs.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {
                executeAction();
            }

            private void executeAction() {
                finishAction.execute();
            }
        });

        // Bind Button SendToTI to execute UploadZip action
        btnSendToTI.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {
                sendToTI();
            }

            private void sendToTI() {
                final SDASendToTIAction sendAction = new SDASendToTIAction();
                sendAction.execute();
            }
        });

        // Bind Button Start for initializing progress bars
        btnStart.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent event) {
                runChecks();
            }

            /**
             * Resets previous results before running the checks
             */
            private void runChecks() {
                // startChecks() only queues the actions. startPendingActions() then runs the
                // queue, so this order is required.
                startChecks();
                SDAWorkerController.startPendingActions();
            }
        });

        // This listener must be registered before populateSoftwareList() runs, because select(0)
        // there relies on it to show the first entry's details.
        cbSoftware.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(final ObservableValue<? extends String> value, final String oldValue, final String newValue) {
                updateSoftwareInfo();
            }

            /**
             * Shows the details of the software selected in the combo box.
             */
            private void updateSoftwareInfo() {
                // getSelectedIndex() returns -1 when the combo box has no selection.
                showSoftwareInfo(cbSoftware.getSelectionModel().getSelectedIndex());
            }
        });
    }

    /**
     * Reads and populates the list of software in the Software list.
     */
    private void populateSoftwareList() {
        // Get installed TI Software list
        final String[] swList = SDADiagnosticUtils.getSWList();
        // With exactly one entry, no combo selection change ever fires, so showSoftwareInfo(0) is
        // called directly. Any other count, including zero, keeps the combo box and relies on
        // select(0).
        if (swList.length == 1) {

            // If the list contains only one element, replace ComboBox with a simple field
            detailsPane.getChildren().remove(cbSoftware);
            final Label tbSoftware = new Label(swList[0]);
            // Column 1, row 0 is the slot the combo box occupied.
            GridPane.setConstraints(tbSoftware, 1, 0);
            detailsPane.getChildren().add(tbSoftware);
            showSoftwareInfo(0);
        } else {
            cbSoftware.getItems().addAll(swList);

            // Set cursor to first element
            cbSoftware.getSelectionModel().select(0);
        }
    }

    /**
     * Updates the zipLocationLink
     */
    final void updateZipLocation() {
        // The label and link are added to row 3 only once. Later saves only refresh the link text.
        if (!detailsPane.getChildren().contains(zipLocationLabel)) {
            //Set up zipLocationLabel
            zipLocationLabel.setId("lblZipLocation");
            zipLocationLabel.setText(SDADiagnosticStrings.getMessage("label.softwaredetails.ziplocation"));
            zipLocationLabel.setStyle("-fx-font-weight: bold; -fx-text-fill: #3a3a3c;");
            zipLocationLabel.setMinHeight(10);
            zipLocationLabel.setPrefHeight(30);
            detailsPane.add(zipLocationLabel, 0, 3);
        }

        if (!detailsPane.getChildren().contains(zipLocationLink)) {
            zipLocationLink.setId("hlinkZipLocation");
            zipLocationLink.setText(getSavedFilePath());
            zipLocationLink.setMinHeight(10);
            zipLocationLink.setPrefHeight(30);
            zipLocationLink.setBorder(Border.EMPTY);
            zipLocationLink.setPadding(new Insets(0, 0, 0, 0));
            // The width is taken once, when the link is first added. For example, a 600-px pane
            // gives a 402-px cap, and later resizes do not change it.
            zipLocationLink.setMaxWidth(detailsPane.getWidth() * MAX_WIDTH_RATIO);
            // The leading ellipsis trims the start of the path, keeping the file name at the end
            // visible.
            zipLocationLink.setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
            zipLocationLink.setEllipsisString("...");

            detailsPane.add(zipLocationLink, 1, 3);
        } else {
            // Each later successful save only refreshes the text to the latest path.
            zipLocationLink.setText(getSavedFilePath());
        }
    }

    /**
     * Get path for saved zip file. If the path's length is above 70, it return the zip file name.
     * 
     * @return String -  The file path of the saved zip file, or the name of the file if the file path is longer than 70 characters.
     */
    private static String getSavedFilePath() {
        String result;
        // A null saved file yields an empty string.
        final File saved = SDASaveAsAction.getSavedFile();
        if (saved == null) {
            result = "";
        }else {
            result = saved.getAbsolutePath();
            // Paths over 70 characters fall back to the bare file name. An 80-character path shows
            // only its last segment.
            if (result.length() > 70) {
                result = saved.getName();
            }
        }
        return result;
    }

    /**
     * Perform all needed updates to screen to show essential details about the currently selected software.
     *
     * @param index -   The index of the currently selected software.
     */
    final void showSoftwareInfo(final int index) {
        // ***************************************************
        // Get Software License type
        // ***************************************************
        lblLicense.setText(SDADiagnosticUtils.getLicenseType(index));

        // ***************************************************
        // Get TI SW Version
        // ***************************************************
        lblVersion.setText(SDADiagnosticUtils.getTISWVersion(index));

        // ***************************************************
        // Save license information in DiagnosticUtils
        // ***************************************************
        SDADiagnosticUtils.setLicenseType(SDADiagnosticUtils.getLicenseType(index));

        // ***************************************************
        // Save the productID
        // ***************************************************
        SDADiagnosticUtils.setProductId(SDADiagnosticUtils.getProductIdInList(index));
    }

    /**
     * Runs a check, bind the provide labels and progress bar the action's data.
     *
     * @param pb  - ProgressBar UI information to be updated using action's progress property.
     * @param lb  - Label UI information to be updated using action's progress property.
     * @param action  - {@link SDAAbstractAction} reference for the action that will be executed.
     */
    private void runCheck(final ProgressBar pb, final Label lb, final SDAAbstractAction action) {

        // Clearing the result styles from an earlier run makes a rerun start neutral. List
        // remove() drops one occurrence, which balances the single add per run.
        pb.getStyleClass().remove("failedProgressBar");
        lb.getStyleClass().remove("finishedText");

        // Bind resources to this action resources
        pb.progressProperty().bind(action.progressProperty);
        // Show percent complete in the label
        lb.textProperty().bind(pb.progressProperty().multiply(100).asString().concat("%"));

        // The listener is added before the action is scheduled, so a quick result is not missed.
        action.resultProperty.addListener(new InvalidationListener() {

            @Override
            public void invalidated(final Observable observable) {
                // The label must be unbound before setText(), because a bound property rejects
                // direct sets.
                lb.textProperty().unbind();
                lb.getStyleClass().add("finishedText");
                // Remove listener when check is done
                action.resultProperty.removeListener(this);

                // A true result counts as passed; anything else marks the bar as failed.
                if (action.resultProperty.get()) {
                    lb.setText(SDADiagnosticStrings.getMessage("result.checks.passed"));
                } else {
                    pb.getStyleClass().add("failedProgressBar");
                    lb.setText(SDADiagnosticStrings.getMessage("result.checks.failed"));
                }
            }
        });

        // Scheduling only enqueues the action; nothing runs until
        // SDAWorkerController.startPendingActions().
        SDAWorkerController.scheduleAction(action);
    }

    /**
     * Runs all checks.
     */
    final void startChecks() {
        // ***************************************************
        // Check Administrative privileges
        // ***************************************************
        final SDACheckAdminPrivilegesAction adminAction = new SDACheckAdminPrivilegesAction();
        // Checks are queued in the order written here.
        runCheck(pbAdminPrivileges, lblpbAdminPrivileges, adminAction);

        // ***************************************************
        // Ping TI Server
        // ***************************************************
        final SDAPingTIServerAction pingAction = new SDAPingTIServerAction();
        runCheck(pbPingTIServer, lblpbPingTIServer, pingAction);

        // ***************************************************
        // Check Ports
        // ***************************************************
        // Port 80
        final SDACheckOpenPortAction port80Action = new SDACheckOpenPortAction(80);
        runCheck(pbPort80, lblpbPort80, port80Action);

        // Port 443
        final SDACheckOpenPortAction port443Action = new SDACheckOpenPortAction(443);
        runCheck(pbPort443, lblpbPort443, port443Action);

        // Port 5093
        final SDACheckOpenPortAction port5093Action = new SDACheckOpenPortAction(5093);
        runCheck(pbPort5093, lblpbPort5093, port5093Action);

        // ***************************************************
        // Check TCP info
        // ***************************************************
        final SDACheckNetworkInfoAction tcpAction = new SDACheckNetworkInfoAction(new TcpBehavior());
        runCheck(pbTCPInfo, lblpbTCPInfo, tcpAction);

        // ***************************************************
        // Check Ethernet info
        // ***************************************************
        final SDACheckNetworkInfoAction ethernetAction = new SDACheckNetworkInfoAction(new EthernetBehavior());
        runCheck(pbEthernetInfo, lblpbEthernetInfo, ethernetAction);

        // ***************************************************
        // Collect Logs
        // ***************************************************
        final SDACollectLogsAction logsAction = new SDACollectLogsAction();
        runCheck(pbLogs, lblpbLogs, logsAction);
    }
}
