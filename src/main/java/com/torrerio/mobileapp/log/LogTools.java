package com.torrerio.mobileapp.log;

/**
 * 日志类-日志调试信息工具类
 * 
 */
public class LogTools {

	/**
	 * 获取代码跟踪调试信息
	 * 
	 * @return 调用处的调试信息，形如
	 * <br>CLASS: 类名# METHOD: 方法名# NUMBER: 行号
	 */
	public static String getTraceInfo() {
		StringBuffer sb = new StringBuffer();

		// Index 0 is this method, so index 1 is its caller.
		StackTraceElement[] stacks = (new Throwable()).getStackTrace();

		sb.append("CLASS:\u00a0" + stacks[1].getClassName() + "#");
		sb.append(" METHOD:\u00a0" + stacks[1].getMethodName() + "#");
		sb.append(" NUMBER:\u00a0" + stacks[1].getLineNumber());

		return sb.toString();
	}

}
