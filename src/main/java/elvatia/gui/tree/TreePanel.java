/*
 * Builds a scrollable JTree from a map of catalog types to lists of object names. The root shows
 * the given sid, each map key becomes a folder directly under the root, and each list entry
 * becomes a leaf whose TreeNode records its key as catalog type. A TreePanelController listens for
 * mouse presses on the tree and reaches the owning MainPanel through getMainPanel.
 */
package elvatia.gui.tree;

import elvatia.gui.MainPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel extends JPanel {

	private MainPanel mainPanel;

	TreePanelController controller;

	// ツリー
	private JTree tree = new JTree();

	// モデル
	DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();

	// 選択モデル
	TreeSelectionModel selectionModel = tree.getSelectionModel();

	/**
	 * Reset to the root before each map key; only addNode(HashMap) reads or writes it.
	 */
	private DefaultMutableTreeNode currentNode;

	// スクロール
	JScrollPane scroll = new JScrollPane();

	/**
	 * Constructor
	 *
	 * @param mainPanel
	 */
	public TreePanel(MainPanel mainPanel, HashMap hs_user_catalog, String sid) {

		this.mainPanel = mainPanel;

		setLayout(new BorderLayout());
		// The controller gets this panel while it is still being built, but it only reads the tree
		// and MainPanel later, when a mouse press arrives.
		controller = new TreePanelController(this);
		tree.addMouseListener(controller);

		// ツリーノードにアイコンを設定
		tree.setCellRenderer(new TreeNodeRenderer());

		// 最上位ルートノードの作成
		treeModel.setRoot(
				new DefaultMutableTreeNode(
						new TreeNode(sid, null),
						true));

		// ツリーノードの作成
		addNode(hs_user_catalog);

		// 第1行の展開
		tree.expandRow(0);
		scroll.setViewportView(tree);

		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * ツリーノードの作成
	 *
	 * @param parent  親ノード
	 * @param newNode 子ノード
	 */
	public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode newNode) {
		// Using the current child count as the index appends the node last; insertNodeInto, unlike
		// adding to the node directly, makes the model fire an insert event so a displayed tree
		// refreshes.
		int index = parent.getChildCount();
		treeModel.insertNodeInto(newNode, parent, index);
	}

	/**
	 * ツリーノードの作成
	 *
	 * @param hs_user_catalog
	 */
	public void addNode(HashMap hs_user_catalog) {

		// Folder order follows HashMap iteration, so it is not sorted or stable; leaves keep their
		// list order. Every value must be an ArrayList, and keys and items are turned into labels
		// with toString.
		Iterator iter_key = hs_user_catalog.keySet().iterator();

		while (iter_key.hasNext()) {
			String key = iter_key.next().toString();
			ArrayList array = (ArrayList) hs_user_catalog.get(key);
			Iterator iter_array = array.iterator();

			// ツリーノードのカレントノードを初期化
			currentNode = (DefaultMutableTreeNode) treeModel.getRoot();

			// Folders allow children and carry a null catalog type; leaves below do not allow
			// children and carry their folder's key, e.g. key "TABLE" gives leaves with type
			// "TABLE".
			DefaultMutableTreeNode keyNode = new DefaultMutableTreeNode(
					new TreeNode(key, null),
					true);

			addNode(currentNode, keyNode);

			while (iter_array.hasNext()) {
				String value = iter_array.next().toString();

				DefaultMutableTreeNode valNode = new DefaultMutableTreeNode(
						new TreeNode(value, key),
						false);

				addNode(keyNode, valNode);
			}
		}
	}

	/**
	 * @return mainPanel
	 */
	public MainPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * @return tree
	 */
	public JTree getTree() {
		return tree;
	}

}
