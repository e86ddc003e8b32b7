package com.ti.eps.diagnostic.ui.utils;

import javafx.scene.control.Button;

/**
 * Button of the diagnostic tool's panes and dialogs.
 */
public class TIButton extends Button {
}
