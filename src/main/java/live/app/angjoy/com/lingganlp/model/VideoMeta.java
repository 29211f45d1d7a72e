/*
 * Mutable holder for one comment's fields, with one getter and setter per field and no checks; the
 * ints default to 0 and the Strings to null until set.
 */
package live.app.angjoy.com.lingganlp.model;

/**
 * One comment: the commenter, the text and the posting time in milliseconds.
 */
public class VideoMeta {

    private int id;
    private String userName;
    private String content;
    /**
     * time is kept as text, not a number, so sorting or any date arithmetic on it needs parsing
     * first.
     */
    private String time;
    private String userAvatar;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
