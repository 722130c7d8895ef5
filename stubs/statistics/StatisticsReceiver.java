// Stand-in for the statistics server that the theme uploads its purchase-step records to.
// A plain HTTP receiver (JDK only): it keeps each posted record and prints it.
// Start it with: java stubs/statistics/StatisticsReceiver.java 8090
package statistics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsReceiver {
	private final HttpServer mServer;
	private final List<Map<String, String>> mRecords = new ArrayList<Map<String, String>>();

	/** Starts a receiver on the loopback address; port 0 takes any free port. */
	public static StatisticsReceiver start(int port) throws IOException {
		return new StatisticsReceiver(port);
	}

	public StatisticsReceiver(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The address to put into config.xml's statistics_url. */
	public String getUrl() {
		return "http://localhost:" + getPort() + "/statistics";
	}

	/** A copy of the records received so far. */
	public List<Map<String, String>> getRecords() {
		synchronized (mRecords) {
			return new ArrayList<Map<String, String>>(mRecords);
		}
	}

	/** Waits until at least count records have arrived; returns whether they did in time. */
	public boolean awaitRecords(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (mRecords) {
			while (mRecords.size() < count) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				mRecords.wait(left);
			}
			return true;
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	private void receive(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getRawQuery();
			String body = read(exchange.getRequestBody());
			Map<String, String> record = parse(body.length() > 0 ? body : query);
			System.out.println("statistics " + exchange.getRequestMethod() + " " + record);
			synchronized (mRecords) {
				mRecords.add(record);
				mRecords.notifyAll();
			}
			byte[] answer = "OK".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> record = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return record;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			record.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return record;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StatisticsReceiver receiver = new StatisticsReceiver(port);
		System.out.println("statistics receiver listening on " + receiver.getUrl());
	}
}
