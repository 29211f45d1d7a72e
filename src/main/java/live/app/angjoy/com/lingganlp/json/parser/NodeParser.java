/*
 * Turns a JSON array of id and name objects into TreeNode objects in array order; both keys are
 * required, and a missing one throws, discarding the whole list.
 */
package live.app.angjoy.com.lingganlp.json.parser;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.model.tree.TreeNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeParser {

    public static List<TreeNode> parseNodes(JSONArray array) throws JSONException {
        List<TreeNode> nodes = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            TreeNode node = new TreeNode();
            node.setId(json.getInt("id"));
            node.setName(json.getString("name"));
            nodes.add(node);
        }
        return nodes;
    }
}
