/*
 * Shows a JFreeChart in a window of its own: the constructor wraps the chart in a ChartPanel,
 * sizes the frame to 600 by 450 and sets the icon found beside MainWindow.
 */
package elvatia.gui;

import java.awt.Toolkit;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * グラフ表示のフレーム
 */
public class GraphPanel extends JFrame {
	private final int height = 450;
	private final int width  = 600;

	public GraphPanel(JFreeChart chart) {
		setTitle("グラフ表示");
		getContentPane().add(new ChartPanel(chart));
		setSize(width, height);
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				MainWindow.class.getResource("images/pekoe.png")));
	}
}
