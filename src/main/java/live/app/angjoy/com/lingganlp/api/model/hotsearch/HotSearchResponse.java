/*
 * Response with the hot search words in server order; the list stays null until setWords is
 * called.
 */
package live.app.angjoy.com.lingganlp.api.model.hotsearch;

import java.util.List;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class HotSearchResponse extends BaseModel {

    private List<String> words;

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
