/*
 * Builds a vertical JFreeChart from a category dataset, picking the chart kind from a label string
 * and giving every chart the same gradient background.
 */
package elvatia.util;

import java.awt.Color;
import java.awt.GradientPaint;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class Chart {
    public static JFreeChart createChart(String type , String title ,String x_title , String y_title, DefaultCategoryDataset dataset) {
       
        //グラフの書式を設定
        JFreeChart chart;
        // Labels are matched exactly; any other value gives a plain bar chart, while a null type
        // throws NullPointerException.
        if(type.equals("折れ線グラフ")) {
            chart = ChartFactory.createLineChart(title, x_title, y_title, dataset, PlotOrientation.VERTICAL, true, true, false);
        } else if (type.equals("３Ｄ棒グラフ")) {
            chart = ChartFactory.createBarChart3D(title, x_title, y_title, dataset, PlotOrientation.VERTICAL, true, true, false);
        } else {
            chart = ChartFactory.createBarChart(title, x_title, y_title, dataset, PlotOrientation.VERTICAL, true, true, false);
        }
        
            
        // The gradient runs from white at x 0 to blue at x 1000 in chart coordinates.
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 1000, 0, Color.blue));
        return chart;
    }       

}
