import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the stats server, an ad service that is not rebuilt here. It listens on
 * 127.0.0.1 (port 8765 unless given) and records every report that StatsReporter posts to
 * /stats: the body is printed and appended, one line each, to stats.log in the current folder.
 * Usage: java stubs/StatsServer.java [PORT]
 */
public class StatsServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/stats", exchange -> {
			String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (StatsServer.class) {
				System.out.println(report);
				try (FileWriter log = new FileWriter("stats.log", true)) {
					log.write(report + "\n");
				}
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Recording reports on http://127.0.0.1:" + port + "/stats");
	}
}
