package util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class Configurations {

	/**
	 * Loaded once when the class loads, and getString throws if the key is missing.
	 */
	private static final Config config = ConfigFactory.load(Configurations.class.getClassLoader());

	/**
	 * Reads a setting of the application's configuration.
	 *
	 * @param key Path of the setting in application.conf.
	 * @return The setting's value.
	 */
	public static String getString(String key) {
		return config.getString(key);
	}
}
