package storage;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;

/**
 * The folders the app keeps its files in, each ending with a separator. They lie in the app's
 * data folder (external files, else internal): the label files by where they come from (Local,
 * Online/&lt;user&gt;, Remote/&lt;user&gt;), fonts, print history and working folders.
 */
public class CacheDirs {
    /** The app's data folder: the root of all others, and of the label folders below it. */
    public static final String cacheRoot = FileUtils.appendSeparator(DzApplication.getAppDataPath(true));

    /** Local labels: the app's own templates, those taken from scanned codes or received files. */
    public static final String localLabelDir = cacheRoot + "Local/";

    /** Online labels of the city's cloud account, one folder per account id. */
    public static final String cloudLabelDir = cacheRoot + "Online/";

    /** Labels of the logged-in cloud users, one folder per user id (with its LoginStatus.bin). */
    public static final String cloudUserRoot = cacheRoot + "Remote/";

    /** Templates downloaded for a scanned template code, one folder per template id. */
    public static final String cloudTemplateDir = cacheRoot + "Scan/";

    /** Font files (and the font lists). */
    public static final String fontDir = cacheRoot + "Fonts/";

    /** Downloads and unpacking in progress; files here are removed once used. */
    public static final String tempDir = cacheRoot + "Temp/";

    /** Print history images, one folder per day. */
    public static final String historyPath = cacheRoot + "History/";

    /** Data files (Excel, CSV) the labels take their contents from. */
    public static final String dataDir = cacheRoot + "Data/";

    /** Files put together for sharing a label. */
    public static final String shareDir = cacheRoot + "Share/";

    /** Image folders of the labels. */
    public static final String imagesBaseDir = cacheRoot + "Images/";
}
