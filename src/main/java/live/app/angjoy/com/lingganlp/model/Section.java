package live.app.angjoy.com.lingganlp.model;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.model.tree.TreeNode;

/**
 * One home category with its paged video list. The count is the next page to ask for.
 */
public class Section {

    private int id;
    private String title;
    private int count;
    private LinkedList<VideoInfo> items = new LinkedList<>();

    /**
     * Takes the id from the node, and its name as the title when withTitle is set.
     */
    public void populateFrom(TreeNode node, boolean withTitle) {
        id = node.getId();
        if (withTitle) {
            title = node.getName();
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public LinkedList<VideoInfo> getItems() {
        return items;
    }

    public void setItems(LinkedList<VideoInfo> items) {
        this.items = items;
    }
}
