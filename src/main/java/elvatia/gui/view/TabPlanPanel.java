/*
 * Declares a class holding nothing but an empty constructor; it extends no Swing type.
 */
package elvatia.gui.view;

public class TabPlanPanel {
	public TabPlanPanel() {
	}
}
