/*
 * Immutable value of three fields, all set once in the constructor by TagListResponse; there are
 * no setters, so a change needs a new Tag.
 */
package live.app.angjoy.com.lingganlp.model;

/** A topic link of the home topic row: its image (label), the topic id (type) and caption. */
public class Tag {

    private final String label;
    private final int type;
    private final String value;

    public Tag(String label, int type, String value) {
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
