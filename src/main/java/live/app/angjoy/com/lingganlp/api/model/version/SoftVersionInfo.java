/*
 * Version offer sent by the server: display name, numeric version code, download address, size,
 * update notes and an int forceUpdate. Fields are plain and unchecked and keep their Java
 * defaults, null and 0, until set.
 */
package live.app.angjoy.com.lingganlp.api.model.version;

public class SoftVersionInfo {

    private String versionName;
    private int versionCode;
    private String downloadUrl;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long size;
    private String updateContent;
    /**
     * Stored as an int, not a boolean; its values are not interpreted in this class.
     */
    private int forceUpdate;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
