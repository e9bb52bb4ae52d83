/*
 * Stand-in for the location web service behind Constants.serviceURLPrefix, and a plain stand-in
 * for the static map server (a renderer) that MapsActivity downloads from. It answers the five SOAP
 * methods of LocationService by looking the request's values up in places.tsv beside it, and
 * /staticmap with a plain PNG of the requested size. Loopback only.
 *
 * Start from the project's root: java stubs/lbs/LbsStub.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LbsStub {

	static final String[] ADDRESS = { "latitude", "longitude", "country", "country_code", "region",
			"county", "city", "street", "street_number", "postal_code" };
	static final String[] CORD = { "latitude", "longitude" };
	static final double NEAR_KM = 5;

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("listening on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts the server on the loopback port given (0: any free one). */
	public static HttpServer start(int port) throws IOException {
		List<Map<String, String>> places = readPlaces();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/lbs/index.php", exchange -> lookup(exchange, places));
		server.createContext("/staticmap", LbsStub::map);
		server.start();
		return server;
	}

	static List<Map<String, String>> readPlaces() throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("stubs/lbs/places.tsv"), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split("\t");
		List<Map<String, String>> places = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t", -1);
			Map<String, String> place = new HashMap<>();
			for (int i = 0; i < header.length; i++) {
				place.put(header[i], cells[i]);
			}
			places.add(place);
		}
		return places;
	}

	/** POST /lbs/index.php?lbservice/<Method>/ with a SOAP request. */
	static void lookup(HttpExchange exchange, List<Map<String, String>> places) throws IOException {
		String method = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll("^lbservice/|/$", "");
		Map<String, String> request;
		try {
			request = readRequest(exchange);
		} catch (Exception e) {
			send(exchange, 400, "text/plain", ("not a SOAP request: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> place = null;
		String msg = "ok";
		try {
			place = find(method, request, places);
		} catch (IllegalArgumentException e) {
			msg = e.getMessage();
		} catch (UnsupportedOperationException e) {
			send(exchange, 404, "text/plain", ("no such method: " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
		xml.append(method).append("Response><return>");
		element(xml, "flag", String.valueOf(place != null));
		element(xml, "msg", msg);
		for (String field : place == null ? new String[0] : method.equals("GetCordByAddress") ? CORD : ADDRESS) {
			element(xml, field, place.get(field));
		}
		xml.append("</return></").append(method).append("Response></soap:Body></soap:Envelope>");
		send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The children of the element inside the SOAP Body, by name. */
	static Map<String, String> readRequest(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
				.getElementsByTagNameNS("*", "Body").item(0);
		Map<String, String> values = new HashMap<>();
		for (Node n = firstElement(body.getFirstChild()).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				values.put(n.getLocalName(), n.getTextContent().trim());
			}
		}
		return values;
	}

	static Node firstElement(Node n) {
		while (!(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return n;
	}

	/**
	 * The place that the request's values name. No match, or a value that can't be read, throws
	 * IllegalArgumentException with the reason; an unknown method throws UnsupportedOperationException.
	 */
	static Map<String, String> find(String method, Map<String, String> req, List<Map<String, String>> places) {
		switch (method) {
		case "GetAddressByIP":
			long ip = ipv4(req.get("ip"));
			for (Map<String, String> p : places) {
				String[] range = p.get("ip_range").split("/");
				long mask = 0xFFFFFFFFL << (32 - Integer.parseInt(range[1])) & 0xFFFFFFFFL;
				if ((ip & mask) == (ipv4(range[0]) & mask)) {
					return p;
				}
			}
			throw new IllegalArgumentException("no place known for IP " + req.get("ip"));
		case "GetAddressByWIFI":
			for (Map<String, String> p : places) {
				if (p.get("bssid").equalsIgnoreCase(req.get("mac"))) {
					return p;
				}
			}
			throw new IllegalArgumentException("no place known for access point " + req.get("mac"));
		case "GetAddressByCellID":
			for (Map<String, String> p : places) {
				if (p.get("mcc").equals(req.get("mcc")) && p.get("mnc").equals(req.get("mnc"))
						&& p.get("lac").equals(req.get("lac")) && p.get("cellid").equals(req.get("cellid"))) {
					return p;
				}
			}
			throw new IllegalArgumentException("no place known for this cell");
		case "GetAddressByCord":
			double lat = number(req.get("latitude")), lon = number(req.get("longitude"));
			Map<String, String> nearest = null;
			double best = NEAR_KM;
			for (Map<String, String> p : places) {
				double km = km(lat, lon, number(p.get("latitude")), number(p.get("longitude")));
				if (km <= best) {
					best = km;
					nearest = p;
				}
			}
			if (nearest == null) {
				throw new IllegalArgumentException("no place known within " + NEAR_KM + " km");
			}
			return nearest;
		case "GetCordByAddress":
			String address = String.valueOf(req.get("address"));
			for (Map<String, String> p : places) {
				if (!address.isEmpty() && p.get("address").contains(address)) {
					return p;
				}
			}
			throw new IllegalArgumentException("no place known for address " + address);
		default:
			throw new UnsupportedOperationException(method);
		}
	}

	static long ipv4(String text) {
		if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			throw new IllegalArgumentException("not an IPv4 address: " + text);
		}
		long ip = 0;
		for (String part : text.split("\\.")) {
			int b = Integer.parseInt(part);
			if (b > 255) {
				throw new IllegalArgumentException("not an IPv4 address: " + text);
			}
			ip = ip << 8 | b;
		}
		return ip;
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("coordinates are not numbers: " + text);
		}
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	/** GET /staticmap?...&size=WxH: a plain background with one solid marker at the centre. */
	static void map(HttpExchange exchange) throws IOException {
		Matcher size = Pattern.compile("(?:^|&)size=([1-9]\\d{0,3})x([1-9]\\d{0,3})(?:&|$)")
				.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
		if (!size.find()) {
			send(exchange, 400, "text/plain", "size=WxH is missing or unreadable".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int w = Integer.parseInt(size.group(1)), h = Integer.parseInt(size.group(2));
		int r = Math.max(4, Math.min(w, h) / 20);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE8E4D8));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x1E5BD6));
		g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
