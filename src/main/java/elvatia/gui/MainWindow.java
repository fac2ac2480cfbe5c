/*
 * Starts the program and holds its main window. main shows a splash for 1.5 seconds, builds a
 * MainWindow on the event thread, and then disposes of the splash. The constructor prepares a
 * PBEWithMD5AndDES cipher and key from fixed values and loads the saved connection map. It then
 * lays out an 800 by 600 frame centred on the screen and creates the MainController, followed by
 * the menus whose items call the controller's listeners. Other classes reach the window and
 * controller through getInstance and getController, and each call to setHtmap writes the
 * connection map back to disk.
 */
package elvatia.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * <p>Description: メイン画面</p>
 * The start of the program: builds the main frame, its menus and the controller, and keeps the
 * saved connections (DB設定) in a file under the user's home.
 */
public class MainWindow {
	/**
	 * Set in the constructor, so getInstance returns the most recently built window, or null
	 * before one is built.
	 */
	private static MainWindow instance;
	private static MainController controller;

	private final String version = "Version 1.0";
	private static final String copyright = "Copyright (C) elvatia";
	//接続先一覧の保存ファイル
	private final File htmapFile = new File(System.getProperty("user.home"), ".elvatia_db.ser");
	//接続先一覧の暗号化（固定のソルトと回数）
	private static final byte[] salt = { (byte) 0x45, (byte) 0x6c, (byte) 0x76, (byte) 0x61,
			(byte) 0x74, (byte) 0x69, (byte) 0x61, (byte) 0x21 };
	private static final int count = 20;
	private static final char[] pbePassword = "elvatia".toCharArray();

	private JFrame frame = new JFrame();
	private JTabbedPane tab_DB = null;
	/**
	 * Saved connections, read by loadHtmap and replaced by setHtmap; whatever callers of setHtmap
	 * put in it is serialised as it is, so its contents must be Serializable.
	 */
	private HashMap htmap;
	private Cipher pbeCipher;
	private Key pbeKey;
	private AlgorithmParameterSpec pbeParamSpec;

	private JMenu infoMenu = new JMenu("情報");
	private JMenu toolMenu = new JMenu("ツール");
	private JMenuItem menuItem_DBCut;

	public static void main(String[] args) throws Exception {
		ImageIcon icon = new ImageIcon(MainWindow.class.getResource("images/pekoe.png"));
		SplashScreen splash = new SplashScreen(icon, getCopyright());
		splash.setVisible(true);
		// Holds the splash on screen for 1.5 s on the main thread before the window is built.
		Thread.sleep(1500);
		// invokeAndWait blocks until the frame has been shown, so the splash is disposed only
		// after the main window is visible.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new MainWindow().getFrame().setVisible(true);
			}
		});
		splash.dispose();
	}

	public MainWindow() {
		instance = this;
		try {
			// Salt, count and password are constants, so every run derives the same key and
			// parameters; the cipher is created uninitialised and handed out with them through the
			// getters.
			pbeParamSpec = new PBEParameterSpec(salt, count);
			pbeKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pbePassword));
			pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		} catch (Exception e) {
			// If setup fails, the three fields stay null and the window still opens; the getters
			// then return null.
			e.printStackTrace();
		}
		htmap = loadHtmap();

		frame.setTitle("DB Client");
		frame.setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));
		// Closing the frame does nothing by itself; the controller's window listener added below
		// decides what happens.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(800, 600);
		// Centres the frame: on a 1920x1080 screen it is placed at (560, 240).
		frame.setLocation((screen.width - 800) / 2, (screen.height - 600) / 2);
		// The controller reads the frame's size and location once, so they are set first.
		controller = new MainController(this);
		// Comes after the controller is created, because each menu item takes its listener from
		// it.
		frame.setJMenuBar(createMenuBar());
		frame.addWindowListener(controller.windowExit);
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu dbMenu = new JMenu("DB");
		dbMenu.add(item("DB接続", controller.connectDB));
		dbMenu.add(item("DB設定", controller.setDB));
		menuItem_DBCut = dbMenu.add(item("DB切断", controller.cutDB));
		dbMenu.addSeparator();
		dbMenu.add(item("終了", controller.fileExit));
		bar.add(dbMenu);

		infoMenu.add(item("セッション表示", controller.viewSession));
		infoMenu.add(item("テーブル領域の使用状況", controller.viewTableSpace));
		infoMenu.add(item("実行プラン", controller.plan));
		infoMenu.add(item("SQLビュー", controller.sqlview));
		infoMenu.add(item("リレーションビュー", controller.relationview));
		infoMenu.addSeparator();
		infoMenu.add(item("最新の状態に更新", controller.reloadTab));
		infoMenu.add(item("タブを閉じる", controller.closetab));
		bar.add(infoMenu);

		toolMenu.add(item("データ出力", controller.output_Data));
		toolMenu.add(item("Excel出力", controller.output_DataXls));
		toolMenu.add(item("SQL出力", controller.output_Sql));
		toolMenu.add(item("定義書出力", controller.output_Definition));
		toolMenu.add(item("ローダー定義ファイル出力", controller.output_Loader));
		toolMenu.add(item("Torque用スキーマ定義ファイル", controller.output_Torque));
		toolMenu.addSeparator();
		toolMenu.add(item("CSV挿入", controller.csv_Insert));
		toolMenu.add(item("SQL実行", controller.sql_Execute));
		toolMenu.add(item("コンソール", controller.console));
		toolMenu.add(item("エクスポート", controller.export));
		bar.add(toolMenu);

		JMenu helpMenu = new JMenu("ヘルプ");
		helpMenu.add(item("バージョン", controller.version));
		helpMenu.add(item("ライセンス登録", controller.license));
		bar.add(helpMenu);

		// No connection yet.
		infoMenu.setEnabled(false);
		menuItem_DBCut.setEnabled(false);
		toolMenu.setEnabled(false);
		return bar;
	}

	private static JMenuItem item(String label, ActionListener listener) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * A missing or unreadable file gives an empty list.
	 */
	private HashMap loadHtmap() {
		// A missing file, or a folder with that name, goes straight to the empty map.
		if (htmapFile.isFile()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(htmapFile));
				try {
					// If the file holds another type, the cast throws ClassCastException, and the
					// catch below then yields an empty map.
					return (HashMap) in.readObject();
				} finally {
					// The finally also runs when readObject throws, so the stream is closed before
					// the catch prints the error.
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new HashMap();
	}

	public static MainWindow getInstance() {
		return instance;
	}

	public static MainController getController() {
		return controller;
	}

	public JFrame getFrame() {
		return frame;
	}

	public JTabbedPane getTab_DB() {
		return tab_DB;
	}

	public void setTab_DB(JTabbedPane tab_DB) {
		this.tab_DB = tab_DB;
	}

	public JMenu getInfoMenu() {
		return infoMenu;
	}

	public JMenu getToolMenu() {
		return toolMenu;
	}

	public JMenuItem getMenuItem_DBCut() {
		return menuItem_DBCut;
	}

	/**
	 * Disposes the frame of the window passed in, which need not be this instance, and then ends
	 * the JVM.
	 */
	public void exit(MainWindow window) {
		window.getFrame().dispose();
		System.exit(0);
	}

	public String getVersion() {
		return version;
	}

	public static String getCopyright() {
		return copyright;
	}

	public HashMap getHtmap() {
		return htmap;
	}

	/**
	 * Keeps the list and writes it to the file at once.
	 */
	public void setHtmap(HashMap htmap) {
		// A shallow copy: later changes to the caller's map do not reach the kept one, but the
		// values the two maps share do.
		this.htmap = (HashMap) htmap.clone();
		try {
			// The file is overwritten in full on each call; if the write fails, the copy is still
			// kept in memory and only the stack trace is printed.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(htmapFile));
			try {
				out.writeObject(this.htmap);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cipher getPbeCipher() {
		return pbeCipher;
	}

	public Key getPbeKey() {
		return pbeKey;
	}

	public AlgorithmParameterSpec getPbeParamSpec() {
		return pbeParamSpec;
	}
}
