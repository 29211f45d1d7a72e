/*
 * Mutable record of the signed-in user with no logic; many accessors are second names for one
 * field, so any of them reads or writes the same value. userName backs getNickname, sex backs
 * getGender, uid backs getUserId, and avatar backs getAvatarUrl, getIconurl and getHeadIcon.
 */
package live.app.angjoy.com.lingganlp.model;

/**
 * The signed-in user. Login types: 1 WeChat, 2 QQ, 3 Sina, 4 phone. Sex: 1 male, 2 female.
 */
public class LoginUser {

    /**
     * Starts at 0, outside the four login types.
     */
    private int loginType;
    /**
     * Read by both isLogin and isLoggedIn; starts false.
     */
    private boolean login;
    private String userName;
    /**
     * Separate from avatar: setting one leaves the other untouched.
     */
    private String userImg;
    /**
     * Starts at 0, which is neither of the two coded values.
     */
    private int sex;
    private String uid;
    private String avatar;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isLoggedIn() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /** The display name. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return userName;
    }

    public void setNickname(String nickname) {
        this.userName = nickname;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getGender() {
        return sex;
    }

    public void setGender(int gender) {
        this.sex = gender;
    }

    /** The platform's open id, or the member id after a phone login. */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the String uid, unlike UserData.getUserId, which returns an int.
     */
    public String getUserId() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getIconurl() {
        return avatar;
    }

    public String getHeadIcon() {
        return avatar;
    }

    public void setHeadIcon(String headIcon) {
        this.avatar = headIcon;
    }
}
