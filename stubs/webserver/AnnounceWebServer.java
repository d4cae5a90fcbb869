/*
 * Stand-in for the game's web server (not rebuilt here): it answers the announce command
 * /android/cmd/announce with the announce.plist of a folder and serves the files beside it under
 * /android/cmd/. The app reaches it as www.gamestudio.example through a hosts file (stubs/hosts).
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AnnounceWebServer {
	private static final String CMD_PATH = "/android/cmd/";
	private final HttpServer server_;

	public AnnounceWebServer(final File folder, int port) throws IOException {
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server_.createContext(CMD_PATH, (HttpExchange ex) -> {
			String name = ex.getRequestURI().getPath().substring(CMD_PATH.length());
			if (name.equals("announce")) name = "announce.plist";
			File f = new File(folder, name);
			byte[] body = null;
			if (!name.contains("/") && f.isFile()) body = Files.readAllBytes(f.toPath());
			ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
	}

	public void start() {
		server_.start();
	}

	public void stop() {
		server_.stop(0);
	}

	/** Arguments: the folder to serve, and the port (80 unless given). */
	public static void main(String[] args) throws IOException {
		new AnnounceWebServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80).start();
		System.out.println("Serving " + args[0] + " at " + CMD_PATH);
	}
}
