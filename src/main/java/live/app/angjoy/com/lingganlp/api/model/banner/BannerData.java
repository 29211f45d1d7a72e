/*
 * Holds banner entries as a plain List of Object, so readers must check each item's runtime type;
 * items starts as an empty ArrayList and getBanners returns that same list.
 */
package live.app.angjoy.com.lingganlp.api.model.banner;

import java.util.ArrayList;
import java.util.List;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;

/**
 * Banner entries: topics, Integer ad-slot placeholders and, once fetched, VideoItem ads.
 */
public class BannerData extends BaseModel {

    private List<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }

    public List<Object> getBanners() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }
}
