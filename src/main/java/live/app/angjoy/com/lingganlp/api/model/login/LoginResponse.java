/*
 * Login response wrapping one UserData; getData returns it, or null until setUserData runs.
 */
package live.app.angjoy.com.lingganlp.api.model.login;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class LoginResponse extends BaseModel {

    private UserData userData;

    public UserData getData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
