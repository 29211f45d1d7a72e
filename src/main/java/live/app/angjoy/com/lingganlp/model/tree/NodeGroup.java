/*
 * BaseModel subclass that adds only a list of TreeNode objects, held by reference as set and null
 * until setNodes is called.
 */
package live.app.angjoy.com.lingganlp.model.tree;

import java.util.List;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;

/** The category tree that the home sections are built from. */
public class NodeGroup extends BaseModel {

    private List<TreeNode> nodes;

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<TreeNode> nodes) {
        this.nodes = nodes;
    }
}
