package com.sellara.monitor;

import java.security.MessageDigest;

public class MD5 {
	//32位小写MD5
	public static String encryption(String plain) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte b : md.digest(plain.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
