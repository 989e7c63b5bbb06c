/*
 * Stand-in for the promo server that ConstValues names (its host can't be reached here): serves a
 * campaign folder (default stubs/promo) on 127.0.0.1 under /android/promo/: al.txt, the images,
 * and ads.zip: the folder's own, or else packed from its ads/ when asked.
 * Run: java stubs/PromoServer.java PORT [FOLDER]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PromoServer {
	static final String PREFIX = "/android/promo/";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path root = Paths.get(args.length > 1 ? args[1] : "stubs/promo").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PREFIX, exchange -> serve(exchange, root));
		server.start();
		System.out.println("Promo server on http://127.0.0.1:" + port + PREFIX + " serving " + root);
	}

	static void serve(HttpExchange exchange, Path root) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
		Path file = root.resolve(name).normalize();
		byte[] body = null;
		if (name.equals("ads.zip") && !Files.isRegularFile(file))
			body = zip(root.resolve("ads"));
		else if (file.startsWith(root) && Files.isRegularFile(file))
			body = Files.readAllBytes(file);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	// The folder's files, flat, in one zip.
	static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(folder)) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
