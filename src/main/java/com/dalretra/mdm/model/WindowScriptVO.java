/*
 * Serializable holder pairing a window name and a type string with a script; the constructor only
 * copies its three arguments.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

public class WindowScriptVO implements Serializable {
	private static final long serialVersionUID = 4530184776305276412L;
	public String windowName;
	public String type;
	public String script;

	public WindowScriptVO(String inWndName, String inType, String inScript) {
		windowName = inWndName;
		type = inType;
		script = inScript;
	}

}
