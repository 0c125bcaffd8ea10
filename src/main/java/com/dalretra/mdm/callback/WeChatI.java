package com.dalretra.mdm.callback;

/**
 * 提供微信分享功能
 */
public interface WeChatI {
	
	/**
	 * 发送信息
	 * @param inContent 文本内容
	 * @param inTimeline 是否发送到朋友圈
	 */
	public void sendText(String inContent, boolean inTimeline);
	
	/**
	 * 发送图片
	 * @param inImagePath 图片地址
	 * @param inTimeline 是否发送到朋友圈
	 */
	public void sendImage(String inImagePath, boolean inTimeline);

	/**
	 * 发送网页
	 * @param inContentUrl 内容地址
	 * @param inTitle 标题
	 * @param inDescription 描述
	 * @param inThumbOutterImageSrcUrl 预览图地址
	 * @param inTimeline 是否发送到朋友圈
	 */
	public void sendWebpage(String inContentUrl, String inTitle, String inDescription, String inThumbOutterImageSrcUrl, boolean inTimeline);
	
	/**
	 * 发送表情
	 * @param inEmojiPath
	 */
	public void sendEmoji(String inEmojiPath, String inThumbOutterImageSrcUrl, boolean inTimeline);
	
    /**
     * 微信公众号的引导关注
     * @param inID  公众号ID
      */
    public void openContactInfo(String inID);
}
