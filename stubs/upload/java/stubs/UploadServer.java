// Stand-in for the game's picture upload server: takes a multipart POST /upload with a "data"
// part, keeps the picture in memory, answers "ok:<url>" and serves it back at GET /pictures/N.jpg.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pictures live only in this process's list, numbered by arrival from 1, and the returned URLs are
 * built on the port actually bound, so they stop resolving once stop() is called or the process
 * ends; a method other than POST gets 405, and a body without a data part gets 400.
 */
public class UploadServer {
	public static final int DEFAULT_PORT = 8765;

	private final HttpServer server;
	private final List<byte[]> pictures = new ArrayList<>();

	/** Starts listening on 127.0.0.1 at the given port (0 picks a free one). */
	public UploadServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload", this::handleUpload);
		server.createContext("/pictures/", this::handlePicture);
		server.start();
	}

	public static UploadServer start(int port) throws IOException {
		return new UploadServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The pictures received so far, oldest first. */
	public synchronized List<byte[]> pictures() {
		return new ArrayList<>(pictures);
	}

	private void handleUpload(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String boundary = boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] data = boundary == null ? null : dataPart(body, boundary);
		if (data == null) {
			send(exchange, 400, "text/plain", "ng:no data part".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int number;
		synchronized (this) {
			pictures.add(data);
			number = pictures.size();
		}
		String url = "http://localhost:" + port() + "/pictures/" + number + ".jpg";
		send(exchange, 200, "text/plain", ("ok:" + url).getBytes(StandardCharsets.UTF_8));
	}

	private void handlePicture(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/pictures/".length());
		byte[] picture = null;
		if (name.matches("[0-9]+\\.jpg")) {
			int index = Integer.parseInt(name.substring(0, name.length() - 4)) - 1;
			synchronized (this) {
				if (index >= 0 && index < pictures.size()) {
					picture = pictures.get(index);
				}
			}
		}
		if (picture == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/jpeg", picture);
		}
	}

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return null;
		}
		for (String param : contentType.split(";")) {
			param = param.trim();
			if (param.toLowerCase().startsWith("boundary=")) {
				String value = param.substring("boundary=".length());
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	/** Returns the bytes of the part named "data", or null if there is none. */
	private static byte[] dataPart(byte[] body, String boundary) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// Later delimiters include the CRLF that ends the previous part's content.
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) {
			return null;
		}
		pos += first.length;
		// A delimiter is followed by CRLF and another part, or by "--" at the end of the body.
		while (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
			int headersEnd = indexOf(body, headerEnd, pos);
			if (headersEnd < 0) {
				return null;
			}
			int contentStart = headersEnd + headerEnd.length;
			int next = indexOf(body, delimiter, contentStart);
			if (next < 0) {
				return null;
			}
			String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
			if (headers.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"data\".*")) {
				return Arrays.copyOfRange(body, contentStart, next);
			}
			pos = next + delimiter.length;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		UploadServer server = new UploadServer(port);
		System.out.println("Upload server listening on http://localhost:" + server.port() + "/upload");
	}
}
