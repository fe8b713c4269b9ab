/*
 * Passes its three arguments to CommandRunner.run, prints any exception, and returns 0 either way.
 */
package com.jaltetor.upgradecore.exec;

import com.executor.runtime.impl.CommandRunner;

public class CommandExecutorImpl implements CommandExecutor {
	public CommandExecutorImpl() {
	}

	@Override
	public int execute( String path, String cmd, String arg) {
		try {
			CommandRunner.run(path, cmd, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
