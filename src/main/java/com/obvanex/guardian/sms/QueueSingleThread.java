package com.obvanex.guardian.sms;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 单线程任务队列: 任务按加入的顺序依次执行 */
public class QueueSingleThread {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
