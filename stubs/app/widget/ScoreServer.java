// Stand-in for the game's score server that TableWidget fetches from and submits to: keeps the submitted rows and serves them back.
package app.widget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server that TableWidget fetches from and
 * submits to: it keeps each submitted row (table, value, weight) and
 * answers every request with the rows of the asked table, one
 * "weight,table,value," line each.
 * Settings: neat.score.host (127.0.0.1) and neat.score.port (8766).
 */
public class ScoreServer
implements HttpHandler {
	private HttpServer server;
	private final List rows = new ArrayList();

	public static ScoreServer start(int port) throws IOException {
		ScoreServer ss = new ScoreServer();
		String host = System.getProperty("neat.score.host", "127.0.0.1");
		ss.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		ss.server.createContext("/", ss);
		ss.server.start();
		return ss;
	}

	public static void main(String[] args) throws IOException {
		ScoreServer ss = start(Integer.getInteger("neat.score.port", 8766).intValue());
		System.out.println("scores at port " + ss.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Returns the rows submitted so far, as "weight,table,value," lines. */
	public synchronized List getRows() {
		return new ArrayList(rows);
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String table = field(query, "table");
		StringBuffer reply = new StringBuffer();
		synchronized (this) {
			if ( field(query, "submit") != null && table != null )
				rows.add(field(query, "weight") + "," + table + "," + field(query, "value") + ",");
			for ( int i = 0; i < rows.size(); i++ )
				if ( ((String) rows.get(i)).split(",")[1].equals(table) )
					reply.append(rows.get(i)).append('\n');
		}
		System.out.println(exchange.getRequestURI());
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String field(String query, String name) throws UnsupportedEncodingException {
		String[] pairs = query == null ? new String[0] : query.split("&");
		for ( int i = 0; i < pairs.length; i++ )
			if ( pairs[i].startsWith(name + "=") )
				return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
		return null;
	}
}
