/*
 * Starts the stub server in a separate JVM and logs its output to target/promo-server.log. It also
 * rewrites the static ConstValues URLs, so later AdListIn runs in this JVM reach this server until
 * another instance replaces them. The constructor returns only after the port accepts a
 * connection.
 */
package com.tellerel.ads;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs stubs/PromoServer.java on a free 127.0.0.1 port for a campaign folder and points
 * ConstValues' URLs at it.
 */
public class PromoServerProcess {
	public final String url;
	private final Process process;

	public PromoServerProcess(File campaign, int port) throws Exception {
		if (port == 0) {
			// The OS picks a free port; the socket is closed so the child process can bind it.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PromoServer.java",
				"" + port, campaign.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/promo-server.log"))).start();
		url = "http://127.0.0.1:" + port + "/android/promo/";
		ConstValues.alURL = url + "al.txt";
		ConstValues.zipURL = url + "ads.zip";
		// Polls every 100 ms for up to 30 s, and rethrows the last connection error early if the
		// child has exited.
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !process.isAlive())
					throw e;
			}
		}
	}

	public void stop() {
		process.destroy();
	}
}
