package com.obnovan.wzt.callback;

/**
 * EventBus 消息; LoginActivity 收到 "1" 时用输入的账号重新登录
 */
public class EventBusMes {

	private String message;

	public EventBusMes(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
