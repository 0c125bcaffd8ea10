package com.dalretra.mdm.util;

/**
 * 按名称获取资源ID，不需要 Context。
 * 通过反射读取 aapt 生成的 com.lingshi.JSLib.R（与应用的 R 取值相同）；名称不存在时返回 0。
 */
public class ResourcesUtil {

	private static final String R_CLASS = "com.lingshi.JSLib.R$";

	private static int getIdentifier(String type, String name) {
		try {
			return Class.forName(R_CLASS + type).getField(name).getInt(null);
		} catch (Exception e) {
			LogUtil.e("ResourcesUtil", "资源不存在: " + type + "/" + name);
			return 0;
		}
	}

	public static int getAnimResIndentifier(String name) {
		return getIdentifier(Constants.ANIM_RESOURCE, name);
	}

	public static int getDimenIndentifier(String name) {
		return getIdentifier(Constants.DIMEN_RESOURCE, name);
	}

	public static int getDrawResIndentifier(String name) {
		return getIdentifier(Constants.DRAWABLE_RESOURCE, name);
	}

	public static int getIDResIndentifier(String name) {
		return getIdentifier(Constants.ID_RESOURCE, name);
	}

	public static int getLayoutResIndentifier(String name) {
		return getIdentifier(Constants.LAYOUT_RESOURCE, name);
	}

	public static int getStringResIndentifier(String name) {
		return getIdentifier(Constants.STRING_RESOURCE, name);
	}
}
