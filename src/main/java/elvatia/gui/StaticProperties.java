package elvatia.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The program's saved settings, in a properties file under the user's home.
 */
public class StaticProperties {
	private static StaticProperties instance;
	private static final File file = new File(System.getProperty("user.home"), ".elvatia.properties");
	private Properties properties = new Properties();

	private StaticProperties() {
		if (file.isFile()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized StaticProperties getInstance() {
		if (instance == null) {
			instance = new StaticProperties();
		}
		return instance;
	}

	/**
	 * The stored license number; null when unregistered.
	 */
	public String getRegist() {
		return properties.getProperty("regist");
	}

	public void setRegist(String regist) {
		properties.setProperty("regist", regist);
	}

	/**
	 * The registration code is not part of these sources, so none is given: every number is
	 * refused and the row cap stays.
	 */
	public String getRegist_code() {
		return null;
	}

	public static void save() {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				getInstance().properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
