/* Stand-in for the missing WhisperLink core class TaskExecutor$Task: a task whose work is doRun(). */
package com.amazon.whisperlink.util;

public abstract class TaskExecutor$Task implements Runnable {
	public final void run() {
		doRun();
	}

	protected abstract void doRun();
}
