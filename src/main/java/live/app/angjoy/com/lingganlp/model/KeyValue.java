/*
 * Immutable pair of two strings, set once in the constructor; KeyValueListResponse builds one from
 * each entry's key and value.
 */
package live.app.angjoy.com.lingganlp.model;

/** A picture (key: its URL) with its caption (value). */
public class KeyValue {

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
