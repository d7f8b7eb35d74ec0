/*
 * Stand-in for the catalogue server that the app talks to (games-catalog.example and
 * updates.example), which can't be had here. It serves on 127.0.0.1 port 80 from a folder:
 *   POST /app-rest                  a=get_latest_version, a=submit_update (token-checked)
 *   GET  /sites/default/files/NAME  the file NAME from the folder
 * Start: java stubs/catalog/CatalogServer.java FOLDER LATEST_VERSION_CODE SECRET
 * stubs/hosts maps the app's host names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class CatalogServer {

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]), args[2]);
		System.out.println("Catalogue stand-in on 127.0.0.1:80, folder " + args[0]);
	}

	public static HttpServer start(final File folder, final int latestVersionCode, final String secret)
			throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/app-rest", ex -> {
			String charset = "UTF-8";
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("charset=")) charset = type.substring(type.indexOf("charset=") + 8).trim();
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), charset), charset);

			String appToken = form.getOrDefault("app_token", "");
			if (!md5(appToken + secret).equals(form.get("submit_token"))) {
				send(ex, 200, "ERROR_BAD_TOKEN".getBytes());
				return;
			}
			String action = form.getOrDefault("a", "");
			if (action.equals("get_latest_version")) {
				send(ex, 200, (latestVersionCode + ",SUCCESS," + newestZipHash(folder)).getBytes());
			} else if (action.equals("submit_update")) {
				try (FileWriter w = new FileWriter(new File(folder, "submissions.txt"), true)) {
					w.write(form.get("google_play_id") + "\t" + form.get("values") + "\t" + appToken + "\t"
							+ System.currentTimeMillis() + "\n");
				}
				send(ex, 200, "SUCCESS".getBytes());
			} else {
				send(ex, 400, "ERROR_UNKNOWN_ACTION".getBytes());
			}
		});
		server.createContext("/sites/default/files/", ex -> {
			File f = new File(folder, ex.getRequestURI().getPath().substring("/sites/default/files/".length()));
			if (f.isFile() && f.getParentFile().equals(folder)) {
				send(ex, 200, Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, "Not found".getBytes());
			}
		});
		server.start();
		return server;
	}

	/** The hash in the name of the newest data_update_HASH.zip in folder, or NOZIP. */
	static String newestZipHash(File folder) {
		File newest = null;
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().matches("data_update_.+\\.zip")
					&& (newest == null || f.lastModified() > newest.lastModified())) newest = f;
		}
		if (newest == null) return "NOZIP";
		String name = newest.getName();
		return name.substring("data_update_".length(), name.length() - ".zip".length());
	}

	static Map<String, String> parseForm(String body, String charset) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return form;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
