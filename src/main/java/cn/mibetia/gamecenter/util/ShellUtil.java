/*
 * Runs external commands: one through su, with the command fed on its standard input, and one
 * directly, with its standard output printed.
 */
package cn.mibetia.gamecenter.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class ShellUtil{
	
	
	/**
	 * shell命令 Perform su to get root
	 * 
	 * @param cmd
	 */
	public static void runAsRoot(String cmd) {
		Process localProcess = null;
		OutputStream localOutputStream = null;
		try {
			localProcess = Runtime.getRuntime().exec("su");
			localOutputStream = localProcess.getOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localOutputStream);
			// Written as-is with no trailing newline; the method returns without waiting for su or
			// reading its output, and any failure is only printed.
			localDataOutputStream.writeBytes(cmd);
			localDataOutputStream.flush();
			localDataOutputStream.close();
			localOutputStream.close();
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}
	/**
	 * 执行命令，其中sCommand是命令字符串，输出命令的标准输出，结束后destroy进程
	 **/
	public static void execCommand(String sCommand)
			throws IOException {
		Process process = null;
		try {
			// Runtime.exec splits the string on whitespace and runs no shell, so pipes and quotes
			// are not interpreted.
			process = Runtime.getRuntime().exec(sCommand);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String s = "";
			StringBuffer sb = new StringBuffer("");
			while ((s = in.readLine()) != null) {
				sb.append(s + " ");
			}
			System.out.println(sb.toString());
			// The output is read first; this then blocks until the command exits. A nonzero exit
			// code is only reported.
			if (process.waitFor() != 0) {
				System.err.println("exit value = " + process.exitValue());
			}
		} catch (InterruptedException e) {
			System.err.println(e);
			Thread.currentThread().interrupt();
			// Restores the interrupt flag and rethrows as an IOException subtype, matching the
			// declared throws.
			throw new InterruptedIOException(e.toString());
		} finally {
			try {
				// If exec itself failed, process is null; the exception raised here is swallowed,
				// so the original IOException propagates.
				process.destroy();
			} catch (Exception e) {
			}
		}
	}
}
