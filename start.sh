#!/bin/sh
# Starts the diagnostic tool from the current folder (the install folder, which holds
# diagnostic.properties) with the stand-ins of stubs/: the Windows programs of stubs/bin first on
# PATH and the native event-log library built into target/native. Settings go in JAVA_OPTS.
# Build first: mvn -B package -DskipTests
here=$(cd "$(dirname "$0")" && pwd)
# On macOS the mail call reaches com.apple.eio.FileManager, a package java.desktop does not export.
[ "$(uname)" = Darwin ] && JAVA_OPTS="--add-exports java.desktop/com.apple.eio=ALL-UNNAMED $JAVA_OPTS"
PATH="$here/stubs/bin:$PATH" exec java --module-path "$here/target/lib" --add-modules javafx.controls,javafx.fxml \
	-Djava.library.path="$here/target/native" $JAVA_OPTS \
	-cp "$here/target/sda_diagnostic.jar:$here/target/sda_core.jar" com.ti.eps.diagnostic.SDATIDiagnostic "$@"
