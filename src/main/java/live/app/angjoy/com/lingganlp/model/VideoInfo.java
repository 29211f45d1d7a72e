/*
 * Holds the metadata of one video. It is either a network video copied from a Lesson by copyFrom,
 * which sets type 0, or a personal local video identified by diyVideoPath under type 1. The
 * setters for size, name and author rewrite their input into display form as they store it. equals
 * and hashCode take their key from this object's type: the id for type 0 and the local path for
 * type 1. The natural order from compareTo sorts by the last-modified time of the file that
 * AppUtils.getLocalPath returns for each video, newest first.
 */
package live.app.angjoy.com.lingganlp.model;

import android.util.Log;

import java.io.File;
import java.io.Serializable;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.util.AppUtils;

public class VideoInfo implements Serializable,Comparable {

    /**
     * Fixed so that serialized instances keep loading; changing it makes earlier serialized data
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3155669725236331270L;
    private int id;               /** id */
    private boolean top;         /** 是否置顶 */
    private String videoTime;     /** 时间 */
    private String videoSize;     /** 大小 */
    private String videoName;     /** 名称 */
    private String videoAuthor;   /** 作者 */
    private String picurl;        /** 图标地址 */
    private String picurlBig;        /** 大图标地址 */
    private String content;       /** 说明内容 */
    private int shareNum;        /** 分享次数 */
    private int downloadNum;     /** 下载次数 */
    private int praiseNum;       /** 赞次数 */
    private String netUrl;        /** 播放地址 */
    private long filesize;      /** 视频文件大小 */
    private int type;            /** type为1的时候，认为是真正的个性视频/type为0的时候，都是网络视频  */
    private boolean isPassed;            /** 是否为合法的视频  */
    private int zanCount=0;        /** 赞的次数  */
    private int commentCount=0;        /** 评论的次数  */
    private int previewCount=0;
    private int sortIndex;       /** 视频的排序序号 */

    private String diyVideoPath;   /** 个性视频的自定义本地视频播放地址 */
    private String diyVideoName;   /** 个性视频的自定义本地视频播放名称 */

    @Override
    public int compareTo(Object another) {
        // The raw Comparable passes an Object, so a non-VideoInfo argument throws
        // ClassCastException here. The ordering is by file time, not by id or sortIndex.
        return compareByModifiedTime((VideoInfo) another);
    }

    public String getDiyVideoPath() {
        return diyVideoPath;
    }

    public void setDiyVideoPath(String diyVideoPath) {
        // Every path that is set is logged at verbose level under the tag getPlayUrl.
        Log.v("getPlayUrl","setDiyVideoPath:"+diyVideoPath);
        this.diyVideoPath = diyVideoPath;
    }

    public String getDiyVideoName() {
        return diyVideoName;
    }

    public void setDiyVideoName(String diyVideoName) {
        this.diyVideoName = diyVideoName;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getType() {
        return type;
    }

    public boolean isPassed() {
        return isPassed;
    }

    public void setPassed(boolean passed) {
        isPassed = passed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicurlBig() {
        return picurlBig;
    }

    public void setPicurlBig(String picurlBig) {
        this.picurlBig = picurlBig;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    @Override
    public String toString() {
        // Lists diyVideoPath but neither diyVideoName nor sortIndex.
        return "VideoInfos [id=" + id + ", isTop=" + top + ", videoTime=" + videoTime + ", videoSize=" + videoSize + ", videoName="
                + videoName + ", videoAuthor=" + videoAuthor + ", picurl=" + picurl + ", picurlbig=" + picurlBig
                + ", content=" + content + ", shareNum=" + shareNum + ", downloadNum=" + downloadNum + ", praiseNum=" + praiseNum + ", netUrl=" + netUrl
                + ", filesize=" + filesize + ", type=" + type+", isPassed="+isPassed+", zanCount="+zanCount+", commentCount="+commentCount+", previewCount="+previewCount+ ", diyVideoPath:"+diyVideoPath+"]";
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public long getFilesize() {
        return filesize;
    }

    /**
     * Leaves all fields at their defaults: type 0, every count 0 and every string null. A fresh
     * instance therefore compares in equals by id 0.
     */
    public VideoInfo() {

    }

    public VideoInfo(Lesson lessonBean) {
        // A null lessonBean throws NullPointerException inside copyFrom, after type has already
        // been set to 0.
        this.copyFrom(lessonBean);
    }

    /**
     * Always marks the video as a network video (type 0). Top and the diy fields are not copied;
     * zanCount takes the like count.
     */
    public void copyFrom(Lesson lessonBean) {
        // Type 0 makes equals and hashCode use the id copied on the next line.
        setType(0);
        setId(lessonBean.getId());
        setVideoTime(lessonBean.getVideoTime());
        setShareNum(lessonBean.getShareNum());
        setDownloadNum(lessonBean.getDownloadNum());
        setVideoAuthor(lessonBean.getVideoAuthor());
        // This position is overwritten by the getSortIndex value at the end of the method, so
        // sortIndex keeps only that last value.
        setSortIndex(lessonBean.getPosition());
        setContent(lessonBean.getContent());
        // Goes through the normalizing setter, so a null size from the lesson throws
        // NullPointerException and stops the copy partway. The same holds for a null name on the
        // next line.
        setVideoSize(lessonBean.getVideoSize());
        setVideoName(lessonBean.getVideoName());
        setPraiseNum(lessonBean.getPraiseNum());
        setZanCount(lessonBean.getPraiseNum());
        setNetUrl(lessonBean.getNetUrl());
        setFilesize(lessonBean.getFilesize());
        setPreviewCount(lessonBean.getPreviewCount());
        setPassed(lessonBean.isPassed());
        setCommentCount(lessonBean.getCommentCount());
        setPicurlBig(lessonBean.getPicurlBig());
        setPicurl(lessonBean.getPicurl());
        setSortIndex(lessonBean.getSortIndex());
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;

        // Checks only whether the letters appear anywhere, not where they appear. For example,
        // "12" becomes "12MB" and "3mb" stays as it is. ".5" becomes ".5M", then ".5MB", and
        // finally "0.5MB" at the leading-dot step.
        if(this.videoSize.indexOf("m")<0&&this.videoSize.indexOf("M")<0){
            this.videoSize+="M";
        }
        if(this.videoSize.indexOf("b")<0&&this.videoSize.indexOf("B")<0){
            this.videoSize+="B";
        }

        if(this.videoSize.indexOf(".")==0){
            this.videoSize = "0"+this.videoSize;
        }
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
        // A null name throws NullPointerException here. Only the exact strings shown are replaced,
        // and case matters.
        if(this.videoName.equals("defaultring.mp4")){
            this.videoName ="铃感来电默认视频";
        }
        if(this.videoName.equals("无")){
            this.videoName ="佚名";
        }
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
        // Unlike the size and name setters, this one accepts null. A value starting with "<", such
        // as "<b>x", is first emptied and then replaced by 佚名, in the same way as null, empty or
        // "无".
        if(this.videoAuthor!=null&&this.videoAuthor.startsWith("<")){
            this.videoAuthor = "";
        }
        if(this.videoAuthor==null||this.videoAuthor.length()==0){
            this.videoAuthor ="佚名";
        }else{
            if(this.videoAuthor.equals("无")){
                this.videoAuthor ="佚名";
            }
        }

    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /*
     * 网络视频按id比较，个性视频按本地视频路径比较
     */
    @Override
    public boolean equals(Object o) {
        // A null argument throws NullPointerException and another class throws ClassCastException.
        // Only this object's type chooses the rule; the other object's type is never read.
        VideoInfo vi = (VideoInfo) o;

        // For type 0 only ids count, so two network videos with different netUrl values but the
        // same id are equal.
        if (type==0&&id==vi.getId()) {
            return true;
        }
        // Two type-1 videos with null paths are equal. Types other than 0 and 1 fall through to
        // false.
        if (type==1&&(diyVideoPath == null ? vi.getDiyVideoPath() == null : diyVideoPath.equals(vi.getDiyVideoPath()))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same key that equals uses for this object's type, with 0 for a null path.
        return type == 1 ? (diyVideoPath == null ? 0 : diyVideoPath.hashCode()) : id;
    }

    /**
     * Orders newer local files first, for example lhs modified at 2000 and rhs at 1000 gives -1.
     * Equal times give 0. Videos whose files do not exist come after those whose files do, and
     * compare equal among themselves.
     */
    public int compareByModifiedTime(VideoInfo another){
        // Both files are looked up again on every call, so sorting a list checks the file system
        // once for each side of every comparison the sort makes.
        File lhsFile = new File(AppUtils.getLocalPath(this));
        File rhsFile = new File(AppUtils.getLocalPath(another));
        if(rhsFile.exists()&&lhsFile.exists()){
            long rhsTime = rhsFile.lastModified();
            long lhsTime = lhsFile.lastModified();
            if(lhsTime>rhsTime){
                return -1;
            }else{
                // Ties, such as both files modified at 1000, return 0.
                return lhsTime<rhsTime ? 1 : 0;
            }
        }else {
            // The arguments are reversed so that an existing file sorts first. If lhs exists and
            // rhs is missing, this gives Boolean.compare(false, true), which is -1.
            return Boolean.compare(rhsFile.exists(), lhsFile.exists());
        }
    }

}
