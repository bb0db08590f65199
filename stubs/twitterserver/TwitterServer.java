/*
 * Plain stand-in for Twitter's API (a service that can't be had here), on 127.0.0.1, for what
 * signpost and twitter4j call: the OAuth request-token, authorize (a redirect to the callback
 * with an oauth_verifier) and access-token addresses, and statuses/update.json and
 * statuses/user_timeline.json, which keep the posted statuses in memory. Signatures are not
 * checked; a status needs an access token that this server gave.
 *
 * Start: java -cp target/classes:<twitter4j's and signpost's jars> twitterserver.TwitterServer [port, default 18089];
 * twitter4j.properties (restBaseURL=http://127.0.0.1:<port>/1.1/ and the oauth.*URL keys) points
 * twitter4j and the app's OAuth provider at it.
 */
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request passes through route, which merges the query, form body and OAuth header
 * parameters, later ones overriding earlier, then picks a reply by path suffix; all tokens come
 * from one shared counter, so calls in order give request1, verifier2, 100-access3.
 */
public class TwitterServer {

	private final HttpServer server;
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> callbacks = Collections.synchronizedMap(new HashMap<String, String>());
	private final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<String>());
	private int issued;

	public TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				route(x);
			}
		});
		server.start();
	}

	/** The statuses posted so far, oldest first. */
	public List<String> statuses() {
		return statuses;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String token(String kind) {
		return kind + (++issued);
	}

	private void route(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> params = form(x.getRequestURI().getRawQuery());
		params.putAll(form(new String(readAll(x.getRequestBody()), "UTF-8")));
		String auth = x.getRequestHeaders().getFirst("Authorization");
		params.putAll(oauth(auth == null ? "" : auth));
		if (path.endsWith("/oauth/request_token")) {
			String t = token("request");
			callbacks.put(t, params.get("oauth_callback"));
			reply(x, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=secret&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize")) {
			String t = params.get("oauth_token");
			x.getResponseHeaders().set("Location", callbacks.get(t) + "?oauth_token=" + t + "&oauth_verifier=" + token("verifier"));
			reply(x, 302, "text/plain", "");
		} else if (path.endsWith("/oauth/access_token")) {
			// Any request token gets an access token here, verified or not, unlike Twitter, which
			// checks the verifier and that the token was authorized.
			String t = token("100-access");
			accessTokens.add(t);
			reply(x, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=secret&user_id=100&screen_name=user");
		} else if (!accessTokens.contains(params.get("oauth_token"))) {
			// Unknown paths without a valid token get this 401 rather than the 404 below.
			reply(x, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.endsWith("/statuses/update.json")) {
			// Duplicate texts are kept, unlike Twitter, which rejects a repeated status; the id is
			// the status's position, counting from 1.
			statuses.add(params.get("status"));
			reply(x, 200, "application/json", status(statuses.size(), params.get("status")));
		} else if (path.endsWith("/statuses/user_timeline.json")) {
			StringBuilder all = new StringBuilder("[");
			synchronized (statuses) {
				for (int i = statuses.size() - 1; i >= 0; i--)
					all.append(all.length() > 1 ? "," : "").append(status(i + 1, statuses.get(i)));
			}
			reply(x, 200, "application/json", all.append(']').toString());
		} else {
			reply(x, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
		}
	}

	private static String status(long id, String text) {
		String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
		return "{\"created_at\":\"" + date + "\",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\""
				+ text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : (s == null ? "" : s).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static Map<String, String> oauth(String header) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		Matcher kv = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
		while (kv.find())
			m.put(kv.group(1), URLDecoder.decode(kv.group(2), "UTF-8"));
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange x, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = x.getResponseBody();
		out.write(b);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new TwitterServer(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("Twitter stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : "18089"));
	}
}
