/*
 * Stand-in for the maker's promo server (PromoService.asmx), which cannot be reached from here.
 * A small HTTP server on 127.0.0.1: a POST to /PromoService.asmx is answered with the JSON array
 * of its data file ("{base}" in it stands for this server's address), a GET with a file of its folder.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PromoServer implements HttpHandler {
	HttpServer server;
	File folder;
	public File dataFile;
	public String lastRequest;

	public PromoServer(File folder) throws IOException {
		this.folder = folder;
		dataFile = new File(folder, "data.json");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (exchange.getRequestMethod().equals("POST") && path.equals("/PromoService.asmx")) {
			lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
			body = data.replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
		} else if (exchange.getRequestMethod().equals("GET") && new File(folder, path).isFile()) {
			body = Files.readAllBytes(new File(folder, path).toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
