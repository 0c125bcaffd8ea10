/*
 * Serializable value object for one monitored device: its id, name, live flag, visiting user and
 * bind flag, plus a pid, play address, port and thumbnail pid used for playback. The five-argument
 * constructor leaves the playback fields at null and 0, to be set later through setters, while the
 * nine-argument one fills every field. Each field has a plain getter and setter, and no value is
 * checked or converted on the way in or out.
 */
package com.sellara.monitor;

import java.io.Serializable;

public class ImageAndText implements Serializable 
{

	/**
	 * An explicit value keeps serialized instances readable after changes to this class.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String Devid;
	private String devName;
	private int isLive;
	private String visitUser;
	private String isbind;
	private String pid;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public ImageAndText(String devid, String devName, int isLive,
			String visitUser, String isbind) {
		super();
		Devid = devid;
		this.devName = devName;
		this.isLive = isLive;
		this.visitUser = visitUser;
		this.isbind = isbind;
	}

	public String getThumbPID() {
		return thumbPID;
	}
	public void setThumbPID(String thumbPID) {
		this.thumbPID = thumbPID;
	}
	/**
	 * The online argument is stored as isLive and wifi_pid as pid.
	 */
	public ImageAndText(String devid, String name, int online, String visitUser,
			String isbind, String wifi_pid, String playaddress, int playport, 
			String thumbPID) {
		super();
		this.Devid = devid;
		this.devName = name;
		this.isLive = online;
		this.visitUser = visitUser;
		this.isbind = isbind;
		this.pid = wifi_pid;
		this.playaddress = playaddress;
		this.playport = playport;
		this.thumbPID=thumbPID;
	}
	private String playaddress;
	private int playport;
	private String thumbPID;
	public String getPlayaddress() {
		return playaddress;
	}
	public void setPlayaddress(String playaddress) {
		this.playaddress = playaddress;
	}
	public int getPlayport() {
		return playport;
	}
	public void setPlayport(int playport) {
		this.playport = playport;
	}
	public String getDevid() {
		return Devid;
	}
	public void setDevid(String devid) {
		Devid = devid;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public int getIsLive() {
		return isLive;
	}
	public void setIsLive(int isLive) {
		this.isLive = isLive;
	}
	public String getVisitUser() {
		return visitUser;
	}
	public void setVisitUser(String visitUser) {
		this.visitUser = visitUser;
	}
	public String getIsbind() {
		return isbind;
	}
	public void setIsbind(String isbind) {
		this.isbind = isbind;
	}	


}
