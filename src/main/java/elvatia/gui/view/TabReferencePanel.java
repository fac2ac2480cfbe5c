/*
 * Shows two trees side by side in a split pane: the tree rooted at dbdata.getTopref on the left
 * under the 参照 label, and the one rooted at getTopNref on the right under the 非参照 label. The panel
 * builds no tree content itself; it wraps each supplied root in its own DefaultTreeModel, allows
 * one selected node per tree, and places each tree in a scroll pane.
 */
package elvatia.gui.view;

import elvatia.util.db.DBController;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class TabReferencePanel extends JPanel {

  private JPanel PnlNRef = new JPanel();

  private BorderLayout borderLayout2 = new BorderLayout();

  private BorderLayout borderLayout3 = new BorderLayout();

  private JPanel PnlRef = new JPanel();

  private JPanel PnlRefTitle = new JPanel();

  private JSplitPane SplitPane = new JSplitPane();

  private JScrollPane ScrNRef = new JScrollPane();

  private JScrollPane ScrRef = new JScrollPane();

  private JLabel lblNRef = new JLabel();

  private JLabel lblRef = new JLabel();

  private DBController dbcontroller;

  private DefaultMutableTreeNode topNref;

  private DefaultMutableTreeNode topref;

  protected DefaultTreeModel treeModelNref;

  protected DefaultTreeModel treeModelref;

  private JPanel pnlNRefTitle = new JPanel();

  private JTree treeNref;

  private JTree treeref;

  /**
   * Constructor
   *
   */
  public TabReferencePanel(DBData dbdata) {
	super();

	this.setLayout(new BorderLayout());
	PnlRef.setLayout(new BorderLayout());
	PnlNRef.setLayout(new BorderLayout());
	lblNRef.setText("非参照");
	pnlNRefTitle.setLayout(new BorderLayout());
	lblRef.setText("参照");
	PnlRefTitle.setLayout(new BorderLayout());
	this.add(SplitPane, java.awt.BorderLayout.CENTER);
	// Adding with JSplitPane.LEFT and RIGHT as constraints sets the split's left and right
	// components, as setLeftComponent and setRightComponent would.
	SplitPane.add(PnlRef, JSplitPane.LEFT);
	PnlRef.add(ScrRef, java.awt.BorderLayout.CENTER);
	PnlRef.add(PnlRefTitle, java.awt.BorderLayout.NORTH);
	PnlRefTitle.add(lblRef, null);
	SplitPane.add(PnlNRef, JSplitPane.RIGHT);
	PnlNRef.add(pnlNRefTitle, java.awt.BorderLayout.NORTH);
	pnlNRefTitle.add(lblNRef, null);
	PnlNRef.add(ScrNRef, java.awt.BorderLayout.CENTER);
	// The divider at 300 pixels gives the reference tree the first 300 pixels of width and the
	// other tree the rest.
	SplitPane.setDividerLocation(300);

	// 参照ツリーの構築
	treeModelref = new DefaultTreeModel(dbdata.getTopref());
	treeref = new JTree(treeModelref);
	// Single selection lets at most one node be selected in each tree, and the two trees keep
	// separate selections.
	treeref.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	// Adding the tree to the viewport makes it the scroll pane's view, as setViewportView does, so
	// large trees scroll.
	ScrRef.getViewport().add(treeref, null);

	// 非参照ツリーの構築
	treeModelNref = new DefaultTreeModel(dbdata.getTopNref());
	treeNref = new JTree(treeModelNref);
	treeNref.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	ScrNRef.getViewport().add(treeNref, null);
  }

}
