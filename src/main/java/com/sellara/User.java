package com.sellara;

/**
 * 用户（Ubsc.us 的类型，登录信息在 Config.User 中）
 */
public class User {
}
