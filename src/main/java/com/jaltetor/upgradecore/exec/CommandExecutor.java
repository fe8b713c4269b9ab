/*
 * Declares one command call taking three strings and returning an int.
 */
package com.jaltetor.upgradecore.exec;

public interface CommandExecutor {
	int execute(String cmd, String arg1, String arg2);
}
