/*
 * Static helper that holds process-wide state for a diagnostic tool. It resolves OS-specific
 * folders, finds the installed products and their versions, and labels each product's license
 * type. Product ids and versions come from diagnostic.properties or the launcher parameters. On
 * Mac they come instead from probing each product's share-data folder and running a version
 * populator. The ids, names and versions go into parallel static lists and arrays that are read
 * back by index. License files are decoded through a lazily initialized native helper that keeps
 * one handle and one result struct. Callers must set the folders, productId, version and launcher
 * parameters before calling the methods that read them, and many methods re-point the global
 * ProductFeatureNames at a product id as a side effect.
 */
package com.ti.eps.diagnostic.utils;

import com.sfnt.rms.LSDCODEAPIHelper;
import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;
import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.actions.SDACollectLogsAction;
import com.ti.eps.diagnostic.model.DiagnosticParameters;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.sda.sfnt.SfntProperties;
import com.ti.et.utils.TILogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

/**
 * All members are static, so every caller shares one set of fields and the results depend on the
 * order in which the init methods run.
 */
public class SDADiagnosticUtils {
    private final static String DEFAULT_VERSION = "4.3.0";

    private static String userDocsFolder;
    private static String userAppDataFolder;
    private static String applicationsFolder;

    /**
     * Holds diagnostic.properties once it is loaded. While it is null, each loader calls
     * loadPreferences first. cleanProperties resets it so that the next loader reads the file
     * again.
     */
    protected static Properties properties;
    /**
     * Product display names, filled by initTIInstalledSW. Each index matches the same index in
     * tiVersions and productIdList.
     */
    private static String[] tiSwNames;
    /**
     * Version strings filled by initTISWversions. getTISWVersion reads them by the same index as
     * tiSwNames.
     */
    private static String[] tiVersions;
    private static String licensePath;
    private static String licenseType;
    private static int productId;
    /**
     * The version last read through getTISWVersion or set with setVersion. getAppLogsFolder uses
     * it to choose a versioned message key.
     */
    private static String version = "";
    /**
     * Concurrent mode read by initalizeLicenses: 0 decodes the local license, and 1, 2 and 3 map
     * to fixed labels.
     */
    private static int concurrent = 0;
    /**
     * true unless setLaunchedFromApp(true) is called. It decides whether initalizeLicenses decodes
     * every listed product or only the current one.
     */
    private static boolean standalone = true;
    /**
     * Product ids in the order they were added. addProductId only appends, so calling an init
     * method again adds duplicate entries.
     */
    protected static List<Integer> productIdList = new ArrayList<>();
    /**
     * License labels from standalone initalizeLicenses, stored in the same order as productIdList.
     */
    private static List<String> licenseList = new ArrayList<>();
    private static short unusedShort = -32763;
    private static Integer unusedInteger1 = Integer.valueOf(1886545254);
    private static Integer unusedInteger2 = Integer.valueOf(1685021555);

    public static final String PRODUCT_ID = "p";
    public static final String LOCALE = "l";
    public static final String VERSION = "v";
    public static final String CONCURRENT = "c";
    public static final long NO_EXPIRATION_DAY = 31;
    public static final long NO_EXPIRATION_MONTH = 11;
    public static final long NO_EXPIRATION_YEAR = 2500;

    public static final double JUPITER_VERSION = 3.0;
    public static final double IRIS_VERSION = 2.0;

    public static final String RMS_PROPERTIES_FILE_NAME = "rmscaffe.properties";
    public static final String CURRENT_PATH = System.getProperty("user.dir");
    /**
     * Worked out once, when the class loads, from the working directory at that moment.
     */
    private static final String PROPERTY_FILE_PATH = new String(CURRENT_PATH + File.separator + RMS_PROPERTIES_FILE_NAME);

    /**
     * A single decode result struct, shared by every decodeLicense call, whose fields are read
     * right after each decode.
     */
    private static CodeT codeT = new CodeT(true);
    /**
     * Native session handle, set up once by VLScgInitialize and then passed to every decode call.
     */
    private static Handle32 handle = new Handle32();
    /**
     * Guards the one-time library setup in decodeLicense and initLicenseApi. It is set to true
     * even when setup throws, so setup is attempted at most once.
     */
    private static boolean licenseInitialized = false;
    private static final long CLAIM_LOCKING_VALUE = 1024;
    /**
     * Set by checkClaimNumber while a license file is read. decodeLicense uses it to choose the
     * MAL label.
     */
    public static boolean isClaimNumberFoundInLicense = false;
    /**
     * Set while a license file is read when a token matches a grace license. decodeLicense clears
     * it after returning the SML label.
     */
    public static boolean isSMLTokenFoundInLicense = false;

    private static LSDCODEAPIHelper lsdcodeApiHelper;
    private static DiagnosticVersionPopulator versionPopulator;
    private static DiagnosticParameters launcherParameters;
    private static AppDataPath appDataPath;

    private static final String TAG = "SDADiagnosticUtils";

    private static final String USER_HOME = System.getProperty("user.home");
    /**
     * Mac-style folders under user.home, computed when the class loads. For example, a home of
     * /Users/a gives /Users/a/Library/Preferences.
     */
    public static final String DIR_PREFERENCES = USER_HOME + File.separator + "Library" + File.separator + "Preferences";
    public static final String DIR_DOCUMENTS = USER_HOME + File.separator + "Documents";

    /**
     * Defaults to true. When it is false, getMacOSFolder returns an empty string, so Mac folder
     * lookups produce "".
     */
    private static boolean uiExecution = true;

    //================================================
    // UI Execution Getters/Setters
    public static void setUIExecution(boolean isUIExecution) {
        uiExecution = isUIExecution;
    }

    public static boolean isUIExecution() {
        return uiExecution;
    }

    /**
     * Builds the path from whichever product ProductFeatureNames was last set to and ends it with
     * a separator, unlike the overload that takes a pid.
     */
    public static String getPreferencesPath() {
        return ProductFeatureNames.getFullShareDataFolder()+File.separator+"res"+File.separator;
    }

    /**
     * On Mac the result comes from getMacOSFolder, which gives "" when the folder is missing or UI
     * execution is off. Elsewhere it is Swing FileSystemView's default directory.
     */
    public static String getMyDocumentsPath() {
        String documentsPath;

        // OS specific variables
        if (isMac()) {
            documentsPath = getMacOSFolder(DIR_DOCUMENTS);
        } else {
            FileSystemView fw = FileSystemView.getFileSystemView();
            documentsPath = fw.getDefaultDirectory().getPath();
        }
        return documentsPath;
    }

    /**
     * Calls initForProductId first, which changes the global ProductFeatureNames state for every
     * later caller. The result has no trailing separator.
     */
    public static String getPreferencesPath(final int pid) {
        ProductFeatureNames.initForProductId(pid);
        return ProductFeatureNames.getFullShareDataFolder()+File.separator+"res";
    }

    public static String getUserAppDataFolder() {
        // If setUserAppDataFolder was never called, string concatenation makes the first segment
        // the text "null".
        return userAppDataFolder+File.separator+"Texas Instruments";
    }

    public static String getUserLogFolder() {
        // Goes through the lazily created AppDataPath, so the Mac or Windows implementation
        // decides the base log path.
        return getAppDataPath().getUserLogPath()+File.separator+"Texas Instruments";
    }

    public static void setUserAppDataFolder(String path) {
        userAppDataFolder = path;
    }

    /**
     * Returns the given path unchanged only when the code runs with a UI, on Mac, and the folder
     * exists. In every other case it returns "".
     */
    public static String getMacOSFolder(final String path) {
        String default_path = path;

        Path folder = Paths.get(default_path);
        TILogger.logInfo(SDADiagnosticUtils.class.getName(), "UIExecution: " + isUIExecution());
        // A missing folder is reported by throwing and then catching locally, so the error is
        // logged and the method still returns normally with "".
        if (isUIExecution() && SDADiagnosticUtils.isMac()) {
            try {
                if (!Files.exists(folder)) {
                    default_path = "";
                    throw new FileNotFoundException("Folder " + default_path + " does not exist");
                }
            } catch (Exception e) {
                TILogger.logError(TAG, "Error trying to get " + default_path + " folder", e);
            }
        } else {
            default_path = "";
        }
        return default_path;
    }

    public static String getUserDocsFolder() {
        return userDocsFolder;
    }

    public static String getApplicationsFolder() {
        return applicationsFolder;
    }

    public static void setApplicationsFolder(String path) {
        applicationsFolder = path;
    }

    public static void setUserDocsFolder(String path) {
        userDocsFolder = path;
    }

    public static void setProductId(int pid) {
        productId = pid;
    }

    public static int getProductId() {
        return productId;
    }

    /**
     * Maps the current productId to one or two message-bundle folder names. Some ids share a key,
     * and some keys get a version suffix. For example, productId 33 with version "3.2" looks up
     * "app.logsfolder.name.nspire.major".
     */
    public static List<String> getAppLogsFolder() {
        List<String> appLogs = new ArrayList<String>();
        // Worked out from the shared version field, so getTISWVersion or setVersion must run first
        // for the suffix to match the product.
        String versionSuffix = getVersionSuffix(version);

        // Each case group adds the keys for its ids. Some groups, such as 37/49, add two folder
        // names, so callers must handle a list of more than one.
        switch (productId) {
            case 33:
            case 44:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspire" + versionSuffix));
                break;
            case 34:
            case 45:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecas" + versionSuffix));
                break;
            case 35:
            case 46:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirete" + versionSuffix));
                break;
            case 36:
            case 47:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecaste" + versionSuffix));
                break;
            case 37:
            case 49:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigator" + versionSuffix));
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatorcas" + versionSuffix));
                break;
            case 48:
            case 50:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatornc" + versionSuffix));
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatornccas" + versionSuffix));
                break;
            case 38:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv84"));
                break;
            case 39:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv73"));
                break;
            case 40:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv83"));
                break;
            case 41:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svcollege"));
                break;
            case 42:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv30x"));
                break;
            case 43:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv3034"));
                break;
            case 51:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svce83"));
                break;
            case 52:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svce84"));
                break;
            case 64:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirepremium"));
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirepremiumcas"));
                break;
            case 63:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svmp"));
                break;
            case 65:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svcet"));
                break;
            case 55:
            case 60:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecxte"));
                break;
            case 53:
            case 58:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecx"));
                break;
            case 54:
            case 59:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecxcas"));
                break;
            case 56:
            case 61:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecxcaste"));
                break;
            case 57:
            case 62:
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatorcx"));
                appLogs.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatorcxcas"));
                break;
            // Any id not listed falls back to a single fixed folder name rather than an empty
            // list.
            default:
                appLogs.add("TI");
                break;
        }
        return appLogs;
    }

    /**
     * Joins the path base and a foldername
     * @param folderName
     */
    public static String getAppLogsPath(final String folderName) {
        // An empty folderName gives "", and a null one throws NullPointerException.
        if (!folderName.isEmpty()) {
            String logsFolder = "logs";
            String appPath = "";
            // The range 0x26 to 0x2B is decimal 38 to 43, and those ids base their logs on the
            // user documents folder.
            if (productId >= 0x26 && productId <= 0x2B) {
                // Let's check for summit
                appPath = SDADiagnosticUtils.getUserDocsFolder();
            } else if (productId == 0x33 || productId == 0x34 || productId == 0x3f || productId == 0x41) {
                // For ids 51, 52, 63 and 65 no "logs" segment is added. For example, folder "X"
                // gives <user log folder>/X/, ending in a separator.
                logsFolder = "";
                appPath = SDADiagnosticUtils.getUserLogFolder();
            } else {
                // Every other id falls back to <app data folder>/<vendor
                // subfolder>/<folderName>/logs.
                appPath = SDADiagnosticUtils.getUserAppDataFolder();
            }

            // Build path for logs folder
            // <application data folder>/<folder_name>/logs
            return appPath + File.separator
                    + folderName + File.separator
                    + logsFolder;
         } else {
            return "";
        }
    }

    /**
     * Joins the path base and a foldername
     * @param folderName
     */
    public static String getAppPrefsPath(final String folderName) {
        // Uses the same id split as getAppLogsPath, but without the log-folder case or a logs
        // segment. An empty name gives "".
        if (!folderName.isEmpty()) {
            String appPath = "";
            if (productId >= 0x26 && productId <= 0x2B) {
                // Let's check for summit
                appPath = SDADiagnosticUtils.getUserDocsFolder();
            } else {
                appPath = SDADiagnosticUtils.getUserAppDataFolder();
            }

            // Build path for preferences folder
            // <application data folder>/<folder_name>
            return appPath + File.separator
                    + folderName;
         } else {
            return "";
        }
    }

    /**
     * Reads diagnostic.properties into the shared properties field. On Mac the file is in the
     * AppDataPath diagnostic folder, and elsewhere it is in the working directory.
     */
    public static void loadPreferences() {
        final String preferencesFile;
        BufferedInputStream bis = null;
        FileInputStream fis = null;

        if (isMac()) {
            AppDataPath appDataPath = getAppDataPath();
            preferencesFile = appDataPath.getDiagnosticFolder() + File.separator + "diagnostic.properties";
        } else {
            preferencesFile = CURRENT_PATH + File.separator + "diagnostic.properties";
        }
        final String preferencesPath;
        // Once the version populator reports that the file path changed, the diagnostic folder
        // wins on every OS.
        if (versionPopulator != null && versionPopulator.isFilePathChanged()) {
            preferencesPath = getAppDataPath().getDiagnosticFolder() + File.separator + "diagnostic.properties";
        } else {
            preferencesPath = preferencesFile;
        }

        try {
            TILogger.logInfo(TAG, "Diagnostic preferences file: " + preferencesPath);
            fis = new FileInputStream(preferencesPath);
            bis = new BufferedInputStream(fis);

            // properties is assigned before load, so it is already non-null when an IOException
            // strikes midway. Later loaders then skip reloading.
            properties = new Properties();

            properties.load(bis); // This is where the preferences are loaded to the Properties object
        } catch (FileNotFoundException ex) {
            // A missing file is fatal: an error dialog is shown, then the process exits with
            // status 1.
            SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(), SDADiagnosticStrings.getMessage("error.filesneeded"));
            TILogger.logInfo(TAG, "Cannot find preference file: " + preferencesPath);
            System.exit(1);
        } catch (IOException ex) {
            // A read failure shows a dialog but does not exit, so the caller continues with
            // whatever was loaded.
            SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(), SDADiagnosticStrings.getMessage("error.cannotreadpreferences"));
            TILogger.logInfo(TAG, "Cannot read preference file: " + preferencesPath);
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error while parsing/loading: " + preferencesPath, ex);
        } finally {
            // Both streams are closed separately so that a failure in one close is logged without
            // hiding the other.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    TILogger.logError(TAG, "Error closing file input stream", ex);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {
                    TILogger.logError(TAG, "Error closing buffer input stream", ex);
                }
            }
        }
    }

    /**
     * Fills tiSwNames and productIdList. Off Mac it reads "ti.sw" or, if set, the launcher's
     * single product. On Mac it names the ids already in productIdList.
     */
    public static void initTIInstalledSW() {
        if (!isMac()) {
            // This method uses launcherParameters object. This object maybe null
            if (launcherParameters == null) {
                // Loads the preferences lazily when this is called before loadPreferences.
                if (properties == null) {
                    loadPreferences();	// for outside calls
                }
                // "ti.sw" must be a ';'-separated list of decimal product ids. Any other entry
                // makes Integer.parseInt throw NumberFormatException out of this method. A missing
                // entry counts as an empty one.
                String swStr = properties.getProperty("ti.sw");
                if (swStr == null) {
                    swStr = "";
                }
                // Populate the arrays
                tiSwNames = swStr.split(";");
                // Splitting "" gives one empty element, which means no products were configured.
                // That case shows a dialog and ends the process with status 0.
                if (tiSwNames.length == 1 && tiSwNames[0].equals("")) {
                    SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(), SDADiagnosticStrings.getMessage("error.apps.notfound"));
                    TILogger.logError(TAG, "Softwarelist from properties is empty");
                    System.exit(0);
                }
                // For example, "33;44" appends 33 and 44 to productIdList and replaces each entry
                // in place with its product title.
                for (int i = 0; i < tiSwNames.length; i++) {
                    // Add product id based on SW name
                    addProductId(Integer.parseInt(tiSwNames[i]));
                    tiSwNames[i] = getProductName(tiSwNames[i]);
                }
            } else {
                // With launcher parameters, the lists hold exactly the launcher's one product.
                addProductId(launcherParameters.getLaucherProductId());
                tiSwNames = new String[1];
                tiSwNames[0] = getProductName(launcherParameters.getLaucherProductId());
            }
        } else {
            // Depends on productIdList already being filled, as initTISWversions does on Mac
            // through populateProductIdList. Otherwise the array is empty.
            tiSwNames = new String[productIdList.size()];
            for (int i = 0; i < productIdList.size(); i++) {
                tiSwNames[i] = getProductName(productIdList.get(i));
            }
        }

    }

    // Registers the launcher's product id and name
    private static void addLauncherProductId() {
        // Same steps as the launcher branch of initTIInstalledSW: one id is appended and tiSwNames
        // is reset to a single name.
        addProductId(launcherParameters.getLaucherProductId());
        tiSwNames = new String[1];
        tiSwNames[0] = getProductName(launcherParameters.getLaucherProductId());
    }

    // Reads the installed software list from the preferences
    private static void loadTiSoftwareNames() {
        // Same parsing as the non-launcher branch of initTIInstalledSW, including the exit on an
        // empty list and NumberFormatException on non-numeric ids.
        if (properties == null) {
            loadPreferences();	// for outside calls
        }
        String swStr = properties.getProperty("ti.sw");
        if (swStr == null) {
            swStr = "";
        }
        // Populate the arrays
        tiSwNames = swStr.split(";");
        if (tiSwNames.length == 1 && tiSwNames[0].equals("")) {
            SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(), SDADiagnosticStrings.getMessage("error.apps.notfound"));
            TILogger.logError(TAG, "Softwarelist from properties is empty");
            System.exit(0);
        }
        for (int i = 0; i < tiSwNames.length; i++) {
            // Add product id based on SW name
            addProductId(Integer.parseInt(tiSwNames[i]));
            tiSwNames[i] = getProductName(tiSwNames[i]);
        }
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the Mac id scan, populator run and
     * properties load.
     */
    public synchronized static void initTISWversions() {
        TILogger.logInfo(TAG, "Populating TI Versions");
        // This method uses launcherParameters object. This object maybe null

        if (!isMac()) {
            // Without launcher parameters, "ti.version" is split on ';'. When the key is missing,
            // the list is the single entry "not found".
            if (launcherParameters == null) {
                if (properties == null) {
                    loadPreferences();	// for outside calls
                }
                String versionStr = properties.getProperty("ti.version");
                if (versionStr == null) {
                    versionStr = "not found";
                }
                // The plain split drops trailing empty strings, so "4.3;;" gives just one entry
                // here.
                tiVersions = versionStr.split(";");
            } else {
                tiVersions = new String[1];
                tiVersions[0] = launcherParameters.getLauncherVersion();
            }
        } else {
            // The order is required: scan for installed ids, build a populator from them, run it,
            // and then have it write diagnostic.properties before that file is loaded.
            populateProductIdList();
            createDiagnosticVersionPopulator();
            runProcessToGetVersionNumbers();

            // The result of runProcessToGetVersionNumbers is ignored, so the properties file is
            // created even when the version process failed.
            createDiagnosticProperties();

            // The freshly written file is read only when properties is still null. An earlier load
            // keeps its old values.
            if (properties == null) {
                loadPreferences();	// for outside calls
            }
            String versionStr = properties.getProperty("ti.version");
            if (versionStr == null) {
                TILogger.logError(TAG, "Can't read ti.version information from diagnostic.properties file:"
                        + versionPopulator.getEchoMessage());
                versionStr = "not found";
            }
            // A limit of -1 keeps trailing empties, so "4.3;;" gives three entries and the
            // positions stay aligned with the product list. Empty entries become the "unknown"
            // label.
            tiVersions = versionStr.split(";", -1);
            for (int i = 0; i < tiVersions.length; i++) {
                if (tiVersions[i].equalsIgnoreCase("")) {
                    tiVersions[i] = SDADiagnosticStrings.getMessage("license.type.unknown");
                }
            }

            // Builds a list of "unknown" labels, one per software name, for the case where the
            // split left no entries.
            if (tiVersions.length == 0) {
                String[] swArray = getSWList();
                if (swArray != null) {
                    tiVersions = new String[getSWList().length];
                    for (int i = 0; i < getSWList().length; i++) {
                        tiVersions[i] = SDADiagnosticStrings.getMessage("license.type.unknown");
                    }
                }
            }
        }
    }

    // Reads the installed software versions from the preferences
    private static void loadTiVersions() {
        // Same parsing as the non-launcher branch of initTISWversions, including the "not found"
        // fallback.
        if (properties == null) {
            loadPreferences();	// for outside calls
        }
        String versionStr = properties.getProperty("ti.version");
        if (versionStr == null) {
            versionStr = "not found";
        }
        tiVersions = versionStr.split(";");
    }

    private static void createDiagnosticProperties() {
        // Requires createDiagnosticVersionPopulator to have run first, since versionPopulator is
        // used without a null check.
        versionPopulator.createDiagnosticProperties();
    }

    protected static void createDiagnosticVersionPopulator() {
        // Takes the live productIdList, so ids must be scanned before this call.
        versionPopulator = new DiagnosticVersionPopulator(productIdList);
    }

    public static boolean isVersionPopulatorNotNull() {

        // True only after createDiagnosticVersionPopulator, which this class calls only from the
        // Mac branch of initTISWversions.
        if (versionPopulator != null) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean runProcessToGetVersionNumbers() {

        try {
            // Any exception is logged and turned into false instead of propagating.
            versionPopulator.runProcessForPids();
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error Running Cmd To populate diagnostic.properties:", ex);
            return false;
        }
        return true;
    }

    protected static void populateProductIdList() {

        // Scans ids 0x21 to 0x41 (33 to 65). It keeps an id only when the share-data folder for
        // that id holds license/lservrc.
        for (int j = 0x21; j <= 0x41; j++) {
            try {
                // Ids that isProductIDForChina flags are skipped without being initialized.
                if (!ProductFeatureNames.isProductIDForChina(j)) {
                    ProductFeatureNames.initForProductId(j);
                    // initForProductId has just re-pointed the global ProductFeatureNames, so
                    // getFullShareDataFolder refers to id j here.
                    if (new File(ProductFeatureNames.getFullShareDataFolder() + "/license/lservrc").exists()) {
                        addProductId(j);
                    }
                }
            } catch (IllegalArgumentException ex) {
                // ProductFeatureNames rejects unknown ids with IllegalArgumentException, so those
                // ids are logged and skipped.
                TILogger.logInfo(TAG, "Ignoring PID: " + j);
            }
        }
    }

    public static String getTISW(int index) {
        // An index past the end throws ArrayIndexOutOfBoundsException, and calling this before
        // initTIInstalledSW throws NullPointerException.
        return tiSwNames[index];
    }

    public static String getTISWVersion(int index) {
        // Also stores the value in the shared version field, which changes what getAppLogsFolder
        // and getVersion see.
        String result = "";
        try {
            // The array access throws before the assignment, so an out-of-range index returns ""
            // and leaves version unchanged.
            version = tiVersions[index];
            result = version;
        } catch (Exception ex) {
        }

        return result;
    }

    public static String getVersion() {
        return version;
    }

    public static void addProductId(int pid) {
        // Duplicates are not checked for, so the same id can appear more than once.
        productIdList.add(pid);
    }

    public static int getProductIdInList(int index) {
        // Indexes match tiSwNames and, after standalone initalizeLicenses, licenseList.
        return productIdList.get(index);
    }

    public static List<Integer> getProductIdList() {
        // Returns the live shared list, so changes by the caller affect every later use.
        return productIdList;
    }

    public static String getProductName(final String productId) {
        // A non-numeric string throws NumberFormatException.
        return getProductName(Integer.parseInt(productId));
    }

    public static String getProductName(final int productId) {
        // Sets the global ProductFeatureNames to this id before reading its title, so the global
        // state stays on this id afterwards.
        ProductFeatureNames.initForProductId(productId);
        return ProductFeatureNames.getProductTitleNameWithoutTM();
    }

    private static String getVersionSuffix(final String version) {
        // Keeps the major and minor parts and compares them as a double. For example, "3.1.2"
        // becomes "3.1", so 3.1 >= 3.0 gives ".major". "2.5" gives ".minor", "1.9" gives "", and
        // null gives "".
        String suffix = "";
        if (version != null) {
            double dblVersion = 0.0;
            try {
                StringBuilder versionBuilder = new StringBuilder();
                int count = 0;
                // Each character up to the second dot is copied. The second dot raises count to 2,
                // and after that the condition stops any further copying.
                for (int x = 0; x < version.length(); x++) {
                    if (count <= 1) {
                        final char item = version.charAt(x);
                        if (item == '.') {
                            count++;
                            if (count < 2) {
                                versionBuilder.append('.');
                            }
                        } else {
                            versionBuilder.append(item);
                        }
                    }
                }

                // Text without dots parses as well. For example, "4" becomes 4.0 and gives
                // ".major".
                dblVersion = Double.parseDouble(versionBuilder.toString());
                if (dblVersion >= JUPITER_VERSION) {
                    suffix = ".major";
                } else if (dblVersion >= IRIS_VERSION) {
                    suffix = ".minor";
                }
            } catch (StringIndexOutOfBoundsException sie) {
                // Compares the whole string as an integer against the same version thresholds.
                final int intVersion = Integer.parseInt(version);
                if (intVersion >= JUPITER_VERSION) {
                    suffix = ".major";
                } else if (intVersion >= IRIS_VERSION) {
                    suffix = ".minor";
                }
            } catch (NumberFormatException nfe) {
                try {
                    // Parse the leading digits of the version
                    StringBuilder versionBuilder = new StringBuilder();
                    // When parsing fails, only the leading digits are used. For example, "3a.2"
                    // gives "3", which is ".major". With no leading digits, parseInt throws and
                    // the suffix stays "".
                    for (int x = 0; x < version.length(); x++) {
                        final char item = version.charAt(x);
                        final String str = item + "";
                        if (str.matches("\\d")) {
                            versionBuilder.append(str);
                        } else {
                            break;
                        }
                    }

                    // The int is widened to double for the comparison, so 3 >= 3.0 holds.
                    if (Integer.parseInt(versionBuilder.toString()) >= JUPITER_VERSION) {
                        suffix = ".major";
                    } else if (Integer.parseInt(versionBuilder.toString()) >= IRIS_VERSION) {
                        suffix = ".minor";
                    }
                } catch (Exception e) {
                }
            }
        }
        return suffix;
    }

    public static String[] getSWList() {
        // The clone stops changes by callers from reaching tiSwNames. It throws
        // NullPointerException if the names have not been initialized.
        return tiSwNames.clone();
    }

    public static void initalizeLicenses() {
        // Standalone mode labels every listed product. Otherwise only the current productId is
        // labelled, or its concurrent mode is mapped.
        if (isStandalone()) {
            // The persisted storage must be read first, because readLicenseValue checks tokens
            // against SDAPersistanceReader's grace licenses.
            SDAPersistanceReader persistanceReader = new SDAPersistanceReader();
            persistanceReader.initialize();
            persistanceReader.readPersistanceStorage();

            // Labels are appended in productIdList order, so getLicenseType(i) matches product i.
            // A decode that fails appends "".
            for (int i = 0; i < productIdList.size(); i++) {
                licenseList.add(decodeLicense(productIdList.get(i)));
            }
        } else {
            // Concurrent values other than 0 to 3 leave licenseType as it was.
            if (getConcurrent() == 0) {
                licenseType = decodeLicense();
            } else if (getConcurrent() == 1) {
                licenseType = "Concurrent Subscription";
            } else if (getConcurrent() == 2) {
                licenseType = "Concurrent Perpetual";
            } else if (getConcurrent() == 3) {
                licenseType = SDADiagnosticStrings.getMessage("license.type.SML");
            }
        }
    }

    /**
     * The same storage-reading steps that start standalone initalizeLicenses, without the
     * decoding.
     */
    private static void readPersistance() {
        SDAPersistanceReader persistanceReader = new SDAPersistanceReader();
        persistanceReader.initialize();
        persistanceReader.readPersistanceStorage();
    }

    public static void setLicenseType(String theType) {
        licenseType = theType;
    }

    public static String getLicenseType() {
        return licenseType;
    }

    /**
     * Indexes are the same as productIdList. It throws if initalizeLicenses has not filled the
     * list that far.
     */
    public static String getLicenseType(int index) {
        return licenseList.get(index);
    }

    public static String getCurrentVersionFromManifest() {
        // Falls back to DEFAULT_VERSION when no manifest on the classpath carries the expected
        // Implementation-Title.
        String version = DEFAULT_VERSION;
        try {
            Enumeration<URL> resEnum;
            // Checks every manifest visible to the class loader, in loader order, and stops at the
            // first one whose title matches.
            resEnum = SDADiagnosticUtils.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resEnum.hasMoreElements()) {
                URL url = resEnum.nextElement();
                InputStream manifestStream = url.openStream();
                Manifest manifest = new Manifest(manifestStream);
                manifestStream.close();
                Attributes mainAttributes = manifest.getMainAttributes();
                String title = mainAttributes.getValue("Implementation-Title");
                // When the title matches, the method returns that manifest's
                // Implementation-Version, which is null if the attribute is absent.
                if (title != null && title.equals("TI-Diagnostic")) {
                    TILogger.logInfo(TAG, "Implementation title found");
                    version = mainAttributes.getValue("Implementation-Version");
                    break;
                }
            }
        } catch (IOException ex) {
            TILogger.logError(TAG, "unable to read manifest file: ", ex);
        }

        return version;
    }

    /**
     * Labels one product's license as SML, trial, MAL, or a level with perpetual or subscription.
     * It returns "" when the decode fails or throws.
     */
    public static String decodeLicense(final int productId) {
        String data = "";
        String licenseLevel = "";
        String license = "";

        File file = SDACollectLogsAction.getLicenseFile(productId);
        license = readLicenseValue(file);
        // A grace token found while reading the file short-circuits decoding. The flag is cleared
        // here so that the next product starts fresh.
        if (isSMLTokenFoundInLicense) {
            String SMLType = SDADiagnosticStrings.getMessage("license.type.SML");
            isSMLTokenFoundInLicense = false;
            return SMLType;
        }

        // The library is set up lazily and only once. A LicenseDecodeException from
        // VLScgInitialize ends the process with status 1.
        if (!licenseInitialized) {
            try {
                final SfntProperties sfntProperties = SfntProperties.createSfntProperties();
                getLSDCODEAPIHelper().init(sfntProperties.getProperties());

                int api_status = 0;

                try {
                    getLSDCODEAPIHelper().VLScgInitialize(handle);
                } catch (LicenseDecodeException scgiie) {
                    TILogger.logError(TAG, "API call fail with exception:", scgiie);
                    // Exit, because license decoding won't work without this library
                    TILogger.logError(TAG, "API call fail with status:" + api_status);

                    System.exit(1);
                }
            } catch (Exception ex) {
                TILogger.logError(TAG, "Error decoding license: ", ex);
            }
            // Set even when setup threw something other than LicenseDecodeException, so later
            // decodes run against an uninitialized handle without retrying.
            licenseInitialized = true;
        }

        try {
            NativeStringBuffer outLicenseString = new NativeStringBuffer();
            Int32Buffer inOutLicenseStrSize = new Int32Buffer();
            // The in/out size is primed with the capacity of the output buffer before the native
            // call.
            inOutLicenseStrSize.set(outLicenseString.size());

            // A nonzero status means the decode failed, and the method returns the empty label.
            int api_status = getLSDCODEAPIHelper().VLScgDecodeLicenseExt(handle, license, outLicenseString, inOutLicenseStrSize, codeT);
            if (api_status != 0) {
                return data;
            }
            // Getting the information from the codeT structure
            final long isAdditive = codeT.additive.get();
            final long deathDay = codeT.death_day.get();
            final long deathMonth = codeT.death_month.get();
            final long deathYear = codeT.death_year.get();
            final long claimLocking = codeT.client_locking_crit[0].get();
            // Verify is Trial: 1. additive = true; and 2. claimLocking  = 0
            if (isAdditive == 1 && claimLocking == 0) {
                data = SDADiagnosticStrings.getMessage("license.type.trial");
                TILogger.logInfo(TAG, "Trial");
                return data;
            } else if (isClaimNumberFoundInLicense && codeT.client_locking_crit[0].get() == CLAIM_LOCKING_VALUE) {
                data = SDADiagnosticStrings.getMessage("license.type.MAL");
                return data;
            } else {
                // Any other license gets a level name read from the product's settings, followed
                // by perpetual or subscription.
                licenseLevel = getLicenseTypeName(productId);
                // Perpetual only when all three expiry fields equal the NO_EXPIRATION constants
                // (31, 11, 2500). Any other expiry counts as a subscription, for example a level
                // label plus " " plus the subscription label.
                if (deathDay == NO_EXPIRATION_DAY
                        && deathMonth == NO_EXPIRATION_MONTH
                        && deathYear == NO_EXPIRATION_YEAR) {
                    data = licenseLevel + " " + SDADiagnosticStrings.getMessage("license.type.perpetual");
                    TILogger.logInfo(TAG, "Perpetual");
                    return data;
                } else {
                    data = licenseLevel + " " + SDADiagnosticStrings.getMessage("license.type.subscription");
                    TILogger.logInfo(TAG, "Subscription");
                    return data;
                }

            }
        } catch (LicenseDecodeException sde) {
            TILogger.logError(TAG, "API call fail with exception:", sde);
            return data;
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error decoding license: ", ex);
            return data;
        }
    }

    /**
     * The same one-time setup that decodeLicense runs inline, including exiting when
     * VLScgInitialize throws LicenseDecodeException.
     */
    private static void initLicenseApi() {
        try {
            final SfntProperties sfntProperties = SfntProperties.createSfntProperties();
            getLSDCODEAPIHelper().init(sfntProperties.getProperties());

            int api_status = 0;

            try {
                getLSDCODEAPIHelper().VLScgInitialize(handle);
            } catch (LicenseDecodeException scgiie) {
                TILogger.logError(TAG, "API call fail with exception:", scgiie);
                // Exit, because license decoding won't work without this library
                TILogger.logError(TAG, "API call fail with status:" + api_status);

                System.exit(1);
            }
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error decoding license: ", ex);
        }

        licenseInitialized = true;
    }

    private static void checkClaimNumber(final String licenseLine) {
        // Lines that start with "#Claim" set the shared claim flag. Other lines leave it
        // unchanged.
        if (!licenseLine.isEmpty() && licenseLine.startsWith("#Claim")) {
            isClaimNumberFoundInLicense = true;
        }
    }

    private static String getLicenseTypeName(final int productId) {
        // A conf of 3 or 5 gives the volume label, and anything else gives the single-user label.
        // A failure to read the settings also gives the single-user label.
        String levelName = "Single User";
        SettingPreferences settingPreferences;

        try {
            final String preferencesPath = SDADiagnosticUtils.getPreferencesPath(productId);
            settingPreferences = new SettingPreferences(preferencesPath);
            final int conf = settingPreferences.getLicenseConf();
            // The conf != 0 test has no effect, since conf == 3 already excludes 0.
            if ((conf != 0) && (conf == 3)) {
                levelName = SDADiagnosticStrings.getMessage("license.type.volume");
            } else if (conf == 5) {
                levelName = SDADiagnosticStrings.getMessage("license.type.volume");
            } else {
                levelName = SDADiagnosticStrings.getMessage("license.type.single");
            }
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error initializing settings properties", ex);
            levelName = SDADiagnosticStrings.getMessage("license.type.single");
        }

        return levelName;
    }

    private static String readLicenseValue(final File fileObj) {
        // Returns "" when the file cannot be opened or read, or when the last non-blank line has
        // fewer than two whitespace-separated tokens.
        String licenseValue = "";

        try {
            FileInputStream fstream = new FileInputStream(fileObj.getAbsoluteFile());
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            String lastLine = "";
            // Each non-blank trimmed line is checked for a claim marker and a grace token. Only
            // the last one is kept for the value.
            while ((strLine = br.readLine()) != null) {
                String trimedLine = strLine.trim();
                if (trimedLine.isEmpty()) {
                    continue;
                }

                // Stays "" for a file that is empty or contains only blank lines.
                lastLine = trimedLine;

                checkClaimNumber(trimedLine);

                // Matches "TI", then one of '-', 'S' or 'N', then word characters, anywhere in the
                // line. For example, "TI-AB12" matches.
                String theNumberField = "TI[-SN](\\w)+";
                Pattern pattern = Pattern.compile(theNumberField);
                Matcher matcher = pattern.matcher(trimedLine);
                boolean match = matcher.find();
                if (match) {
                    //This is potentially a token
                    final String token = matcher.group();
                    Set<String> grace_licenses = SDAPersistanceReader.getGraceLicenses();
                    if (!grace_licenses.isEmpty() && grace_licenses.contains(token)) {
                        isSMLTokenFoundInLicense = true;
                    }
                }
            }

            // For example, a last line of "A1 B2 C3" gives "A1 B2". A single-token line makes
            // result[1] throw, and the method returns "".
            String[] result = lastLine.split("\\s");
            licenseValue = result[0] + " " + result[1];
            TILogger.logInfo(TAG, "License value: " + licenseValue);
            //Close the input stream
            in.close();
        } catch (Exception e) {
            TILogger.logError(TAG, "Error getting license value:", e);
        }
        return licenseValue;
    }

    private static void checkSmlToken(final String licenseLine) {
        //Check if the Token is in the current license lines
        String theNumberField = "TI[-SN](\\w)+";
        Pattern pattern = Pattern.compile(theNumberField);
        Matcher matcher = pattern.matcher(licenseLine);
        boolean match = matcher.find();
        if (match) {
            //This is potentially a token
            final String token = matcher.group();
            Set<String> grace_licenses = SDAPersistanceReader.getGraceLicenses();
            if (!grace_licenses.isEmpty() && grace_licenses.contains(token)) {
                isSMLTokenFoundInLicense = true;
            }
        }
    }

    public static String decodeLicense() {
        return decodeLicense(productId);
    }

    public static String getTodayDate() {
        // Formats the current instant as yyyy-MM-dd in the JVM's default time zone and locale.
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(today);
    }

    public static void setLicensePath(String path) {
        licensePath = path;
    }

    public static String getLicensePath() {
        return licensePath;
    }

    public static void setConcurrent(int value) {
        concurrent = value;
    }

    public static int getConcurrent() {
        return concurrent;
    }

    public static void setVersion(String theVersion) {
        version = theVersion;
    }

    public static void setLaunchedFromApp(final boolean launchedFromApp) {
        // Stored inverted, so being launched from an app means not standalone.
        standalone = !launchedFromApp;
    }

    public static boolean isStandalone() {
        return standalone;
    }

    public static boolean isMac() {
        boolean isMac = false;
        try {
            // A missing os.name makes startsWith throw, which is caught and treated as not Mac.
            String theOS = System.getProperty("os.name");

            if (theOS.startsWith("Mac OS")) {
                isMac = true;
            }
        } catch (Exception ex) {
            TILogger.logError(TAG, "Error trying to verify OS", ex);
        }

        return isMac;
    }

    public synchronized static LSDCODEAPIHelper getLSDCODEAPIHelper() {
        // Created lazily. The synchronized method gives every caller the same helper instance.
        if (lsdcodeApiHelper == null) {
            lsdcodeApiHelper = new LSDCODEAPIHelper();
        }
        return lsdcodeApiHelper;
    }

    public static String getPropertyFilePath() {
        return PROPERTY_FILE_PATH;
    }

    public synchronized static AppDataPath getAppDataPath() {
        if (appDataPath == null) {
            // The implementation is chosen once, by OS, on first use and then cached for the rest
            // of the process.
            if (SDADiagnosticUtils.isMac() == true) {
                appDataPath = new MacAppDataPath();
            } else {
                appDataPath = new WindowsAppDataPath();
            }
        }

        return appDataPath;
    }

    public static void initializeLogs() {
        AppDataPath appDataPath = getAppDataPath();
        // The log file is created first; on Mac this may move the diagnostic folder to user home.
        try {
            // A failure to create the file is logged, and logger setup continues with the pattern
            // the path object reports.
            appDataPath.createLogFile();
        } catch (IOException ex) {
            TILogger.logError(TAG, "Cannot create the diagnostic log file", ex);
        }

        // Read only after createLogFile, so that any folder change made during creation shows up
        // in the pattern.
        final String logPattern = appDataPath.getDiagnosticPattern();
        TILogger.init(Level.INFO, logPattern, true);
    }

    public static void setLauncherParameters(final DiagnosticParameters parameters) {
        launcherParameters = parameters;
    }

    public static DiagnosticParameters getLauncherParameters() {
        return launcherParameters;
    }

    protected static void cleanProperties() {
        // The next loader that checks for null calls loadPreferences again and reads the file
        // fresh.
        properties = null;
    }

    public static boolean hasWritePermissions(final String path) {
        boolean isWritable = false;
        final Path myPath = Paths.get(path);
        // Only the parent folder's writability is checked. A path with no parent, such as "a.txt",
        // gives false, and an invalid path string makes Paths.get throw.
        final Path parentFolder = myPath.getParent();
        if (parentFolder != null) {
            isWritable = Files.isWritable(parentFolder);
        }
        return isWritable;
    }
}
