/*
 * Draws catalog tree rows with the default Swing look, then swaps in the TreeNode's name as text
 * and its own icon when it has one.
 */
package elvatia.gui.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer extends DefaultTreeCellRenderer {

	public TreeNodeRenderer() {
		super();
	}

	public Component getTreeCellRendererComponent(
			JTree aList,
			Object value,
			boolean isSelected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean cellHasFocus) {

		// The superclass call must come first: it sets colours, selection state and the default
		// folder or leaf icon, which the lines below then override.
		super.getTreeCellRendererComponent(
				aList,
				value,
				isSelected,
				expanded,
				leaf,
				row,
				cellHasFocus);

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

		if (node.getUserObject() instanceof TreeNode) {
			TreeNode treeNode = (TreeNode) node.getUserObject();
			setText(treeNode.getName());

			// With no icon of its own, the row keeps the folder or leaf icon the superclass just
			// chose.
			if (treeNode.getIcon() != null) {
				setIcon(treeNode.getIcon());
			}
		}

		return this;
	}

}
