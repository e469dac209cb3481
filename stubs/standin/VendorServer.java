package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's web site and update server, on 127.0.0.1:80 (www.vendor.example and
 * service.versions.example resolve there through stubs/hosts): the promo picture, the update answer for
 * the release it is given (none: "0002"), and that release's APK.
 */
public class VendorServer {
	public static final String PROMO_PATH = "/upload/image/20140731/20140731154821_8858.jpg";
	private static final String APK_PATH = "/download/guardian.apk";
	private final HttpServer server;
	private volatile byte[] promo;
	private volatile String release;
	private volatile byte[] apk;
	/** the APK goes out chunked, without a Content-Length */
	public volatile boolean apkChunked = false;

	public VendorServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void setPromo(byte[] jpeg) {
		promo = jpeg;
	}

	/** the release the update server offers; versionName null offers none, apkFile null leaves its download missing */
	public void setRelease(String versionName, String desc, boolean force, byte[] apkFile) {
		apk = apkFile;
		release = versionName == null ? null
				: "{\"versionname\":\"" + versionName + "\",\"apkbytes\":\"" + (apkFile == null ? 0 : apkFile.length) + "\",\"desc\":\"" + desc
						+ "\",\"download\":\"http://service.versions.example" + APK_PATH + "\",\"force\":\"" + (force ? 1 : 0) + "\"}";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals(PROMO_PATH)) {
			body = promo;
		} else if (path.equals("/ckapi/api/client/version") && exchange.getRequestMethod().equals("POST")) {
			String answer = release == null ? "{\"ret\":\"0002\"}"
					: "{\"ret\":\"0001\",\"newClient\":\"" + release.replace("\"", "\\\"") + "\"}";
			body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (path.equals(APK_PATH)) {
			body = apk;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, path.equals(APK_PATH) && apkChunked ? 0 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
