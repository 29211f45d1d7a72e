/*
 * Plain holder for a category's numeric id and display name; id reads 0 and name null until set,
 * and nothing checks either value.
 */
package live.app.angjoy.com.lingganlp.model.tree;

/** One category: 8 pages through the recommend list, 110 is the self-shoot section. */
public class TreeNode {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
