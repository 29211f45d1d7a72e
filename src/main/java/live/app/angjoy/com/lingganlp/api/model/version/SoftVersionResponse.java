/*
 * Response carrying one SoftVersionInfo; getData returns it, or null until setVersionInfo runs,
 * and a missing record is not flagged here.
 */
package live.app.angjoy.com.lingganlp.api.model.version;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class SoftVersionResponse extends BaseModel {

    private SoftVersionInfo versionInfo;

    public SoftVersionInfo getData() {
        return versionInfo;
    }

    public void setVersionInfo(SoftVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
