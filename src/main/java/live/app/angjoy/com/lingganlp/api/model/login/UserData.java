/*
 * The user record from a login answer: id, nickname, avatar and a session key, with no checks. The
 * id is read through getUserId but written with setId, and both names touch the same field.
 */
package live.app.angjoy.com.lingganlp.api.model.login;

public class UserData {

    private int id;
    private String nickname;
    private String avatar;
    private String sessionKey;

    public int getUserId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
