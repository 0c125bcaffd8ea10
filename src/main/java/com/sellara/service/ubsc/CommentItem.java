package com.sellara.service.ubsc;

public class CommentItem {
	/**
	 * 评论者用户名
	 */
	public String username;
	/**
	 * 评论者编号
	 */
	public String userid;
	/**
	 * 评论者用户头像url
	 */
	public String headPicUrl;
	/**
	 * 评论内容
	 */
	public String content;
	/**
	 * 评论时间
	 */
	public String createtime;
	/**
	 * 评论者ip地址
	 */
	public String ip;
	/**
	 * 预留字段
	 */
	public String status;
	/**
	 * 昵称
	 */
	public String nickName;
}
