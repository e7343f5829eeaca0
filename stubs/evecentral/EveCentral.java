/*
 * Stand-in for the eve-central service, which no longer exists: a small working replacement that
 * computes every answer from an orders file and the app's own assets (item names and volumes from
 * invTypes.txt, region neighbours from Jumps.txt).
 *   http, port 80:   /api/quicklook?sethours=H&typeid=T             (the quicklook XML)
 *   https, port 443: /home/tradefind_display.html?set=1&fromt=F&...  (the trade finder page)
 * Run from the project root, after the build has made the keystore target/eve-central.jks:
 *   java stubs/evecentral/EveCentral.java [orders file]
 * The hosts file beside it, given to a JVM as -Djdk.net.hosts.file, sends the app's requests here.
 * Orders file: one order a line, fields separated by ';': sell or buy; item type id; region (two
 * digits); station name; security; price; volume remaining; hours since it was reported.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EveCentral {
	static final String ASSETS = "src/main/assets/";
	static final String KEYSTORE = "target/eve-central.jks";
	static final char[] PASSWORD = "changeit".toCharArray();

	static class Order {
		boolean sell;
		int type, region;
		String station;
		double security, price, hours;
		long volume;
	}

	static class Trade {
		Order sell, buy;
		long units;
		double unit, trip, jump;
	}

	static final List<Order> orders = new ArrayList<>();
	static final Map<Integer, String> names = new HashMap<>();
	static final Map<Integer, Double> volumes = new HashMap<>();
	static final Map<Integer, List<Integer>> neighbours = new HashMap<>();

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "stubs/evecentral/orders.txt";
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split(";");
			Order o = new Order();
			o.sell = f[0].equals("sell");
			o.type = Integer.parseInt(f[1]);
			o.region = Integer.parseInt(f[2]);
			o.station = f[3];
			o.security = Double.parseDouble(f[4]);
			o.price = Double.parseDouble(f[5]);
			o.volume = Long.parseLong(f[6]);
			o.hours = Double.parseDouble(f[7]);
			orders.add(o);
		}
		for (String line : Files.readAllLines(Paths.get(ASSETS + "invTypes.txt"))) {
			String[] f = line.split("\t");
			names.put(Integer.valueOf(f[0]), f[2]);
			volumes.put(Integer.valueOf(f[0]), Double.valueOf(f[1]));
		}
		for (String line : Files.readAllLines(Paths.get(ASSETS + "Jumps.txt"))) {
			String[] f = line.split(" ");
			neighbours.computeIfAbsent(Integer.valueOf(f[0]), k -> new ArrayList<>()).add(Integer.valueOf(f[1]));
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(KEYSTORE), PASSWORD), PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress local = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(local, 80), 0), https)) {
			server.createContext("/api/quicklook", handler("text/xml", EveCentral::quicklook));
			server.createContext("/home/tradefind_display.html", handler("text/html", EveCentral::tradefind));
			server.start();
		}
		System.out.println("eve-central stand-in: " + orders.size() + " orders, http on 80, https on 443");
	}

	static HttpHandler handler(String contentType, Function<Map<String, String>, String> page) {
		return exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			byte[] body = page.apply(query).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
	}

	static String quicklook(Map<String, String> q) {
		int type = Integer.parseInt(q.get("typeid"));
		double hours = Double.parseDouble(q.getOrDefault("sethours", "24"));
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<evec_api version=\"2.0\" method=\"quicklook\"><quicklook>")
				.append("<item>").append(type).append("</item>")
				.append("<itemname>").append(escape(names.getOrDefault(type, ""))).append("</itemname>")
				.append("<hours>").append(q.getOrDefault("sethours", "24")).append("</hours>");
		for (String kind : new String[] {"sell", "buy"}) {
			xml.append('<').append(kind).append("_orders>");
			for (Order o : orders) {
				if (o.sell != kind.equals("sell") || o.type != type || o.hours > hours) continue;
				xml.append("<order><region>").append(10000000 + o.region).append("</region>")
						.append("<station_name>").append(escape(o.station)).append("</station_name>")
						.append("<security>").append(o.security).append("</security>")
						.append("<price>").append(String.format(Locale.US, "%.2f", o.price)).append("</price>")
						.append("<vol_remain>").append(o.volume).append("</vol_remain>")
						.append("<reported_time>").append(LocalDateTime.now().minusMinutes(Math.round(o.hours * 60)).format(format))
						.append("</reported_time></order>");
			}
			xml.append("</").append(kind).append("_orders>");
		}
		return xml.append("</quicklook></evec_api>").toString();
	}

	static String tradefind(Map<String, String> q) {
		int from = Integer.parseInt(q.get("fromt")) - 10000000;
		int to = Integer.parseInt(q.get("to")) - 10000000;
		double age = Double.parseDouble(q.get("age"));
		double size = Double.parseDouble(q.get("size"));
		boolean secure = "1".equals(q.get("prefer_sec"));
		Integer hops = hops(from, to);
		List<Trade> trades = new ArrayList<>();
		for (Order s : orders) {
			if (hops == null || !s.sell || s.region != from || !fresh(s, age, secure)) continue;
			for (Order b : orders) {
				if (b.sell || b.type != s.type || b.region != to || b.price <= s.price || !fresh(b, age, secure)) continue;
				Trade t = new Trade();
				t.sell = s;
				t.buy = b;
				t.unit = b.price - s.price;
				t.units = Math.min(s.volume, b.volume);
				double volume = volumes.getOrDefault(s.type, 0.0);
				t.trip = t.unit * (volume > 0 ? Math.min(t.units, (long) (size / volume)) : t.units);
				t.jump = t.trip / (hops + 1);
				if (t.trip >= Double.parseDouble(q.get("minprofit"))) trades.add(t);
			}
		}
		trades.sort(Comparator.comparingDouble((Trade t) -> "jprofit".equals(q.get("sort")) ? t.jump : t.trip).reversed());
		StringBuilder html = new StringBuilder("<html><head><title>Trade finder</title></head><body>")
				.append("<h2>Trade finder results</h2><table width=\"90%\"><tbody>");
		for (Trade t : trades.subList(0, Math.min(trades.size(), Integer.parseInt(q.get("limit"))))) {
			html.append("<tr><td><b>From:</b> ").append(escape(t.sell.station))
					.append("</td><td><b>To:</b> ").append(escape(t.buy.station))
					.append("</td><td><b>Jumps:</b> ").append(hops + 1).append("</td></tr>")
					.append("<tr><td><a href=\"quicklook.html?typeid=").append(t.sell.type).append("\">")
					.append(escape(names.getOrDefault(t.sell.type, "Type " + t.sell.type))).append("</a></td>")
					.append("<td><b>Sell Price:</b> ").append(isk(t.sell.price)).append(" ISK</td>")
					.append("<td><b>Buy Price:</b> ").append(isk(t.buy.price)).append(" ISK</td></tr>")
					.append("<tr><td><b>Per-unit profit:</b> ").append(isk(t.unit)).append(" ISK</td>")
					.append(String.format(Locale.US, "<td><b>Units tradeable:</b> %,d (%,d -&gt; %,d)</td><td></td></tr>",
							t.units, t.sell.volume, t.buy.volume))
					.append("<tr><td><b>Potential profit</b>: ").append(isk(t.unit * t.units)).append(" ISK </td>")
					.append("<td><b>Profit per trip</b>: ").append(isk(t.trip)).append(" ISK</td>")
					.append("<td><b>Profit per jump</b>: ").append(isk(t.jump)).append("</td></tr>")
					.append("<tr><td colspan=\"3\">&nbsp;</td></tr>");
		}
		return html.append("</tbody></table></body></html>").toString();
	}

	static boolean fresh(Order o, double age, boolean secure) {
		return o.hours <= age && (!secure || o.security >= 0.5);
	}

	/** Region hops from one region to another over Jumps.txt, or null when there is no way. */
	static Integer hops(int from, int to) {
		Map<Integer, Integer> distance = new HashMap<>(Map.of(from, 0));
		List<Integer> queue = new ArrayList<>(List.of(from));
		for (int i = 0; i < queue.size(); i++) {
			for (int next : neighbours.getOrDefault(queue.get(i), List.of())) {
				if (distance.putIfAbsent(next, distance.get(queue.get(i)) + 1) == null) queue.add(next);
			}
		}
		return distance.get(to);
	}

	static String isk(double value) {
		return String.format(Locale.US, "%,.2f", value);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
