package com.sellara.epg;

import java.util.List;

/**
 * Answer of channel.do (Gson).
 */
public class ChannelResponse {
	private String resultCode;
	private String resultMsg;
	private List<Channel> channels;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public List<Channel> getChannels() {
		return channels;
	}
}
