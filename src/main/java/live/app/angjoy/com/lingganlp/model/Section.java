/*
 * Holds one home category: its id and title from a TreeNode, the page counter, and the videos
 * loaded so far, which start as an empty list.
 */
package live.app.angjoy.com.lingganlp.model;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.model.tree.TreeNode;

/**
 * One home category with its paged video list. nextPage is the next page to ask for.
 */
public class Section {

    private int id;
    private String title;
    /**
     * Starts at 0 until setNextPage changes it.
     */
    private int nextPage;
    private LinkedList<VideoInfo> items = new LinkedList<>();

    /**
     * Takes the id from the node, and its name as the title when withTitle is set.
     */
    public void populateFrom(TreeNode node, boolean withTitle) {
        id = node.getId();
        // With withTitle false, any title set earlier stays, for example one from setTitle.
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

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public LinkedList<VideoInfo> getItems() {
        return items;
    }

    /**
     * Replaces the list; getItems then returns the new one, which may be null.
     */
    public void setItems(LinkedList<VideoInfo> items) {
        this.items = items;
    }
}
