/*
 * Turns a double click on the catalog tree into an analysis request. On mouse press it reads the
 * tree's current selection and, when the press is the second of a click sequence, passes the
 * selected node's catalog type and name to the owning MainPanel's analysis method. The other mouse
 * callbacks do nothing.
 */
package elvatia.gui.tree;

import elvatia.gui.MainPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreePanelController implements MouseListener {

	private final TreePanel treePanel;

	private DefaultMutableTreeNode currentNode;

	/**
	 * Constructor
	 *
	 * @param treePanel
	 */
	public TreePanelController(TreePanel treePanel) {
		this.treePanel = treePanel;
	}

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent aEvent) {
	}

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent aEvent) {
	}

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent aEvent) {
	}

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent aEvent) {

		TreePath tp = treePanel.getTree().getSelectionPath();
		MainPanel mainPanel = treePanel.getMainPanel();

		// A click count of exactly 2 is required, so single and triple clicks do nothing; a null
		// path means no node is selected.
		if (tp != null && aEvent.getClickCount() == 2) {
			DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
			// Every node built by TreePanel holds a TreeNode, so the cast holds for them;
			// double-clicking the root or a folder passes a null catalog type, since those are
			// built with null.
			TreeNode treeNode = (TreeNode) dtn.getUserObject();
			String catalog_name = treeNode.getName();
			String catalog_type = treeNode.getCatalog_type();
			mainPanel.analysis(catalog_type, catalog_name);
		}

	}

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent aEvent) {
	}

}
