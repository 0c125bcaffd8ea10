package com.dalretra.mdm.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets/config.properties。它在静态初始化时被调用，没有 Context，
 * 所以通过类加载器读取（APK 中 assets/ 位于根目录）；文件只读一次。
 */
public class PropertiesUtil {

	private static Properties sProperties;

	/** 返回 key 的值，不存在时返回 null */
	public static synchronized String readValue(String key) {
		if (sProperties == null) {
			sProperties = new Properties();
			try {
				InputStream in = PropertiesUtil.class.getResourceAsStream("/assets/" + Constants.CONFIG_NAME);
				sProperties.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sProperties.getProperty(key);
	}
}
