/*
 * Serializable record naming a window and a popover within it, together with a script string, all
 * set by the constructor.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

public class PopoverScriptVO implements Serializable {
	private static final long serialVersionUID = -5270143553514494633L;
	public String windowName;
	public String popName;
	public String script;
	public PopoverScriptVO(String inWndName, String inPopName, String inScript) {
		windowName = inWndName;
		popName = inPopName;
		script = inScript;
	}
	
}
