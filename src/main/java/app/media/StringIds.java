/*
 * Collects string resource ids from the generated R class in public, non-final static fields. The
 * utilities read these fields at call time, so reassigning one changes the text they load.
 */
package app.media;

public abstract class StringIds {
    /**
     * DeviceUtils.getDeviceInfo reads the fifteen label fields, placing each before one Build
     * value.
     */
    public static int brandLabel = R.string.brandLabel;
    public static int deviceLabel = R.string.deviceLabel;
    public static int displayLabel = R.string.displayLabel;
    public static int hardwareLabel = R.string.hardwareLabel;
    public static int hostLabel = R.string.hostLabel;
    public static int idLabel = R.string.idLabel;
    public static int manufacturerLabel = R.string.manufacturerLabel;
    public static int modelLabel = R.string.modelLabel;
    public static int productLabel = R.string.productLabel;
    public static int tagsLabel = R.string.tagsLabel;
    public static int typeLabel = R.string.typeLabel;
    public static int userLabel = R.string.userLabel;
    public static int cpuAbiLabel = R.string.cpuAbiLabel;
    public static int sdkLabel = R.string.sdkLabel;
    public static int releaseLabel = R.string.releaseLabel;

    /**
     * shareMedia uses shareChooserTitle as the chooser title and loadingMessage as the progress
     * dialog text.
     */
    public static int shareChooserTitle = R.string.shareChooserTitle;
    public static int loadingMessage = R.string.loadingMessage;


    public static int stringIdQ = R.string.stringIdQ;
    public static int stringIdR = R.string.stringIdR;
    public static int stringIdS = R.string.stringIdS;
    public static int stringIdT = R.string.stringIdT;
    public static int stringIdU = R.string.stringIdU;
    public static int stringIdV = R.string.stringIdV;
    public static int stringIdW = R.string.stringIdW;
    public static int stringIdX = R.string.stringIdX;
    public static int stringIdY = R.string.stringIdY;
    public static int stringIdZ = R.string.stringIdZ;
}
