/*
 * Plain mutable holder for one ad's fields. It has one getter and setter per field and does no
 * validation or conversion, so whatever code fills it decides every value.
 */
package live.app.angjoy.com.lingganlp.model;

/**
 * A native ad from the ad endpoint, one field per key of its JSON.
 */
public class VideoItem {

    private String title;
    private String description;
    /**
     * crtType and interactType are plain ints, so a key that was never set reads as 0, while every
     * String field reads as null.
     */
    private int crtType;
    private int interactType;
    /**
     * clickLink and impressionLink are stored exactly as given; nothing here checks that they are
     * URLs.
     */
    private String clickLink;
    private String img2Url;
    private String imgUrl;
    private String impressionLink;
    private String adId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCrtType() {
        return crtType;
    }

    public void setCrtType(int crtType) {
        this.crtType = crtType;
    }

    public int getInteractType() {
        return interactType;
    }

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public String getClickLink() {
        return clickLink;
    }

    public void setClickLink(String clickLink) {
        this.clickLink = clickLink;
    }

    public String getImg2Url() {
        return img2Url;
    }

    public void setImg2Url(String img2Url) {
        this.img2Url = img2Url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImpressionLink() {
        return impressionLink;
    }

    public void setImpressionLink(String impressionLink) {
        this.impressionLink = impressionLink;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
