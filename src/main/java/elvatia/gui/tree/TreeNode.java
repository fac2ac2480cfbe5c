/*
 * Holds the display name and catalog type of one catalog tree entry; TreePanel stores these as
 * user objects of its Swing tree nodes.
 */
package elvatia.gui.tree;

import javax.swing.Icon;

public class TreeNode {

	private String name;
	private String catalog_type;
	private Icon icon;

	public TreeNode(String name, String catalog_type) {
		super();
		this.name = name;
		this.catalog_type = catalog_type;
	}

	public String getCatalog_type() {
		return this.catalog_type;
	}

	public Icon getIcon() {
		return this.icon;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * JTree falls back to toString for its row text, so this keeps the name visible even where
	 * TreeNodeRenderer is not installed.
	 */
	public String toString() {
		return name;
	}

}
