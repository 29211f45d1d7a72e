/*
 * Plain Serializable bean for one video, filled field by field by LessonParser.parseLesson, with
 * no logic beyond getters and setters. Two getters are aliases over other fields: getName reads
 * videoName and getCoverUrl reads picurlBig, so changing either underlying field also changes what
 * the aliases return. Built directly, counts start at 0 and text at null, while LessonParser turns
 * missing optional strings into empty ones.
 */
package live.app.angjoy.com.lingganlp.api.lesson;

import java.io.Serializable;

/**
 * One video record as the server sends it. It travels inside topics, which are passed as
 * Serializable extras and saved with AppUtils.saveObject.
 */
public class Lesson implements Serializable {

    /**
     * Fixed at 1, so Java serialization will not reject objects saved earlier; changing a field's
     * type would still make those objects fail to read back.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String videoName;
    private String videoAuthor;
    /**
     * Kept as the server's text; nothing here parses it into a duration.
     */
    private String videoTime;
    /**
     * Text form of the size, required by LessonParser; filesize below holds a separate numeric
     * size.
     */
    private String videoSize;
    private String netUrl;
    private String picurl;
    private String picurlBig;
    private String content;
    private int shareNum;
    private int downloadNum;
    private int praiseNum;
    /**
     * A long, so values beyond the int range fit.
     */
    private long filesize;
    private int previewCount;
    private int commentCount;
    /**
     * True only when the server sends passed as 1.
     */
    private boolean passed;
    private int position;
    private int sortIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /** The row title of the topic and search lists. */
    public String getName() {
        // Alias of getVideoName; there is no separate name field.
        return videoName;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPicurlBig() {
        return picurlBig;
    }

    public void setPicurlBig(String picurlBig) {
        this.picurlBig = picurlBig;
    }

    /** The cover shown in the topic list, the same big cover as the search list shows. */
    public String getCoverUrl() {
        // Reads picurlBig, not picurl, so the small picture is never returned here.
        return picurlBig;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** A negative sort index marks a premium video. */
    public int getSortIndex() {
        // A missing sort_index parses to 0, which is not negative.
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
