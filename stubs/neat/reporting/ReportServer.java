// Stand-in for the error-report server of ReportSender: decrypts, keeps and prints the reports it receives and answers with a token.
package neat.reporting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import neat.codec.BlockScrambler;

/**
 * Stand-in for the error-report server that ReportSender posts to: it
 * decrypts, keeps and prints each report it receives (the body of a post,
 * the error field of a get) and answers with a session token, or with
 * status 400 to a report it cannot decrypt.
 * Settings: neat.report.host (127.0.0.1) and neat.report.port (8765).
 */
public class ReportServer
implements HttpHandler {
	private HttpServer server;
	private final List reports = new ArrayList();
	private String lastToken = null;
	private int sessions = 0;

	public static ReportServer start(int port) throws IOException {
		ReportServer rs = new ReportServer();
		String host = System.getProperty("neat.report.host", "127.0.0.1");
		System.setProperty("sun.net.httpserver.nodelay", "true");
		rs.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		rs.server.createContext("/", rs);
		rs.server.start();
		return rs;
	}

	public static void main(String[] args) throws IOException {
		ReportServer rs = start(Integer.getInteger("neat.report.port", 8765).intValue());
		System.out.println("reports to " + rs.getUrl());
	}

	public URL getUrl() throws IOException {
		InetSocketAddress address = server.getAddress();
		return new URL("http", address.getHostString(), address.getPort(), "/");
	}

	/** Returns the texts received so far. */
	public synchronized List getReports() {
		return new ArrayList(reports);
	}

	/** Returns the token the last request carried, or null. */
	public synchronized String getLastToken() {
		return lastToken;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String token = field(exchange.getRequestURI().getRawQuery(), "token");
		String error = field(exchange.getRequestURI().getRawQuery(), "error");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for ( int n; (n = in.read(buffer)) > 0; )
			body.write(buffer, 0, n);

		String reply;
		int status = 200;
		synchronized (this) {
			try {
				if ( body.size() > 0 )
					keep(decrypt(body.toString("ISO-8859-1")));
				if ( error != null )
					keep(decrypt(error));
				lastToken = token;
				reply = "token=" + (token != null ? token : "s" + ++sessions) + ";\n";
			} catch (Exception e) {
				status = 400;
				reply = "undecryptable report\n";
			}
		}
		byte[] bytes = reply.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Keeps a decrypted report and prints it. */
	private void keep(String text) {
		reports.add(text);
		System.out.println(text);
	}

	private static String field(String query, String name) {
		if ( query == null )
			return null;
		String[] fields = query.split("&");
		for ( int i = 0; i < fields.length; i++ )
			if ( fields[i].startsWith(name + "=") )
				return fields[i].substring(name.length() + 1);
		return null;
	}

	/** Decodes the hexadecimal text and decrypts it with the sender's key. */
	private static String decrypt(String hex) throws IOException {
		byte[] data = new byte[hex.length() / 2];
		for ( int i = 0; i < data.length; i++ )
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		BlockScrambler scrambler = BlockScrambler.obtain(ReportSender.blockSize);
		int length = scrambler.readHeaderLength(data);
		byte[] text = new byte[Math.max(length, 0)];
		boolean ok = scrambler.decrypt(ReportSender.cipherKey, data, text);
		scrambler.delete();
		if ( !ok )
			throw new IOException("undecryptable report");
		return new String(text, "ISO-8859-1");
	}
}
