// Stand-in for the report server at Constants.BASE_URL, which can't be had here. It answers
// MainActivity's posts (?act=login, get, logout, draberex, alharom) from reports.properties beside it.
// It serves HTTPS with the key in reports.p12 beside it (see the README).
package reports;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class ReportServer {

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	/**
	 * Loads the data from a path relative to the working directory, so the process must run from
	 * the project root; binds to loopback only.
	 */
	public static HttpServer start(int port) throws Exception {
		Properties data = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/reports/reports.properties"))) {
			data.load(in);
		}
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The default SSLContext takes its key store from the standard javax.net.ssl system
		// properties, so these must be set before this call.
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", exchange -> {
			// The action comes from the query string and every other field from the url-encoded
			// body.
			String act = form(exchange.getRequestURI().getRawQuery()).get("act");
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			String idlisensi = form.get("idlisensi");
			String json;
			if ("login".equals(act) || "get".equals(act)) {
				String report = data.getProperty("report." + idlisensi + "." + form.get("periode"));
				String noreg = data.getProperty("holder." + idlisensi);
				// The holder check comes first: with holder.L001=R2026, noreg R7788 gives sukses 0
				// even where a report exists, while R2026 with no report for that periode gives
				// sukses 1 without infopes.
				if (noreg == null || !noreg.equals(form.get("noreg"))) {
					json = "{\"sukses\":\"0\"}";
				} else if (report == null) {
					json = "{\"sukses\":\"1\"}";
				} else {
					json = "{\"sukses\":\"1\",\"infopes\":" + quote(report) + "}";
				}
			} else if ("logout".equals(act)) {
				json = "{\"sukses\":\"1\"}";
			} else if (data.containsKey("note." + act)) {
				// The reply's only key is the action's own name, e.g. act draberex answers with
				// note.draberex under the key draberex.
				json = "{" + quote(act) + ":" + quote(data.getProperty("note." + act)) + "}";
			} else {
				json = "{}";
			}
			byte[] body = json.getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static Map<String, String> form(String text) {
		Map<String, String> out = new HashMap<>();
		// Null text gives an empty map; a pair without '=' maps to an empty value, the limit of 2
		// keeps later '=' inside the value, and a repeated key keeps its last value.
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			out.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		return out;
	}

	static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				// Characters below 0x20 become a backslash, the letter u and four hex digits, e.g.
				// a newline becomes 000a after the u; all other characters, non-ASCII included,
				// pass through into the UTF-8 body.
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
