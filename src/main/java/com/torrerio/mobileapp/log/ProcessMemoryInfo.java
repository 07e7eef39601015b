/*
 * Memory figures and identity of one process, as filled by LogMemory.
 */
package com.torrerio.mobileapp.log;

/**
 * 进程内存信息类
 *
 */
@SuppressWarnings("javadoc")
public class ProcessMemoryInfo {
	public int pid;
	public int uid;
	public int uss;
	public int rss;
	public int pss;
	public String processName;
}
