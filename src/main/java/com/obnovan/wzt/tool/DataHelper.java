package com.obnovan.wzt.tool;

import com.alibaba.fastjson.JSON;

public class DataHelper {

	/**
	 * @param result 服务端返回的对象
	 * @param javaClass 要转换的java类
	 * @return 转换后的java类
	 */
	public static Object parserJsonToObj(Object result, Class<?> javaClass) {
		if (result == null) {
			// 如果服务器没数据,则专程Object对象
			return JSON.parseObject("{\"resMessCN\":\"获取网络数据失败.\"}", javaClass);
		} else {
			return JSON.parseObject(result.toString(), javaClass);
		}
		
	}

}
