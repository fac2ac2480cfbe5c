package elvatia.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.plaf.basic.BasicLabelUI;

public class SplashScreen extends JWindow{

	/**
	 * Paints only the label's icon, stretched to the label's size; the cast needs the icon to be
	 * an ImageIcon.
	 */
	class ImageLabelUI extends BasicLabelUI{
		public void paint(Graphics g, JComponent c){
			JLabel label = (JLabel)c;
			ImageIcon icon = (ImageIcon) label.getIcon();
			Image img = icon.getImage();
			g.drawImage(img, 0, 0, c.getSize().width,c.getSize().height, c);
		}
	}

	public SplashScreen(ImageIcon icon, String copyright){

		int width = 250;
		int height = 150;
		//画面の大きさを取得
		Dimension rect = Toolkit.getDefaultToolkit().getScreenSize();
		//SplashScreenを画面の中央に出現させる座標の設定
		int x = rect.width/2-width/2;
		// Centres the window, e.g. on a 1920x1080 screen x = 960 - 125 = 835 and y = 540 - 75 =
		// 465.
		int y = rect.height/2-height/2;

		//ウィンドウに表示するJLabelを作成
		JLabel main = new JLabel(icon);
		//JLabelの表示をカスタマイズするためUIを設定
		main.setUI(new ImageLabelUI());

		JPanel splash = (JPanel)this.getContentPane();
		splash.add(main, BorderLayout.CENTER);

		//サブタイトルを作成
		setSubTitle(splash, copyright);
		setBounds(x,y, width,height);
	}

	private void setSubTitle(JPanel base, String copyright){

		JLabel sub = new JLabel(copyright);
		// Opaque so the strip's background is filled behind the text.
		sub.setOpaque(true);
		base.add(sub, BorderLayout.SOUTH);
	}
}
