// Stand-in for the three outside services that the app reaches and that can't be had here: the
// weather feed (XML), the "what is my IP" service and ip-api's IP geolocation (XML). Every answer is
// computed from the query and the places in stubs/places.csv.
// Run: java stubs/services/com/app/weather/stubs/WebServices.java [port] [public address]
package com.app.weather.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServices
{
	/** The address that this machine would show the outside world; null answers the caller's own. */
	public static volatile String publicAddress = System.getProperty("stub.public.ip");

	private static final String[] POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	public static class Place
	{
		public String city, country, countryCode, region, zip;
		public double lat, lon;
		long network, mask;
		String[] now;
		String[][] days;
	}

	/** The q of the last feed request, as the app sent it. */
	public static volatile String lastQuery;

	public static final List<Place> places = new ArrayList<Place>();
	private static HttpServer server;

	/** Starts the stand-in on 127.0.0.1 once; a second call finds it running. */
	public static synchronized void start(int port) throws IOException
	{
		if (server != null)
		{
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs", "places.csv"), StandardCharsets.UTF_8))
		{
			if (line.isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			String[] f = line.split(";");
			Place p = new Place();
			p.city = f[0];
			p.country = f[1];
			p.countryCode = f[2];
			p.region = f[3];
			p.zip = f[4];
			p.lat = Double.parseDouble(f[5]);
			p.lon = Double.parseDouble(f[6]);
			String[] block = f[7].split("/");
			p.mask = (0xFFFFFFFFL << (32 - Integer.parseInt(block[1]))) & 0xFFFFFFFFL;
			p.network = ipv4(block[0]) & p.mask;
			p.now = f[8].split(",");
			String[] d = f[9].split("\\|");
			p.days = new String[d.length][];
			for (int i = 0; i < d.length; i++)
			{
				p.days[i] = d[i].split(",");
			}
			places.add(p);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The feed reads only q and num_of_days and ignores every other parameter; its conditions
		// are the fixed readings from places.csv, not live observations.
		server.createContext("/feed/weather.ashx", ex -> answer(ex, "text/xml", feed(query(ex))));
		server.createContext("/checkip", ex -> answer(ex, "text/plain",
				(publicAddress != null ? publicAddress : ex.getRemoteAddress().getAddress().getHostAddress()) + "\n"));
		server.createContext("/xml/", ex -> answer(ex, "text/xml",
				geolocation(ex.getRequestURI().getPath().substring("/xml/".length()))));
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length > 1)
		{
			publicAddress = args[1];
		}
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Web-services stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange ex, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> query(HttpExchange ex)
	{
		Map<String, String> params = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/** The address as a number, or -1 when it isn't a dotted IPv4 address. */
	static long ipv4(String s)
	{
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4)
		{
			return -1;
		}
		long value = 0;
		for (String part : parts)
		{
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255)
			{
				return -1;
			}
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	private static Place placeOfAddress(long ip)
	{
		for (Place p : places)
		{
			if ((ip & p.mask) == p.network)
			{
				return p;
			}
		}
		return null;
	}

	/** The place nearest the point by great-circle distance. */
	public static Place nearest(double lat, double lon)
	{
		Place best = null;
		double bestAngle = Double.MAX_VALUE;
		for (Place p : places)
		{
			double a = Math.acos(Math.min(1, Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(p.lat))
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.cos(Math.toRadians(lon - p.lon))));
			if (a < bestAngle)
			{
				bestAngle = a;
				best = p;
			}
		}
		return best;
	}

	/** Resolves q as the feed does: "lat,lon", an IPv4 address, or a postal code or city with an optional ",country". */
	static Place resolve(String q)
	{
		String[] parts = q.split(",");
		if (parts.length == 2 && parts[0].trim().matches("-?\\d+(\\.\\d+)?") && parts[1].trim().matches("-?\\d+(\\.\\d+)?"))
		{
			return nearest(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		}
		long ip = ipv4(q.trim());
		if (ip >= 0)
		{
			return placeOfAddress(ip);
		}
		String name = parts[0].trim();
		String country = parts.length > 1 ? parts[1].trim() : "";
		for (Place p : places)
		{
			boolean nameMatches = p.city.equalsIgnoreCase(name) || p.zip.equalsIgnoreCase(name);
			boolean countryMatches = country.isEmpty() || p.country.equalsIgnoreCase(country)
					|| p.countryCode.equalsIgnoreCase(country);
			if (nameMatches && countryMatches)
			{
				return p;
			}
		}
		return null;
	}

	private static String tag(String name, Object value)
	{
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static long fahrenheit(String celsius)
	{
		return Math.round(Double.parseDouble(celsius) * 9 / 5 + 32);
	}

	private static long miles(String km)
	{
		return Math.round(Double.parseDouble(km) * 0.621371);
	}

	private static String point16(String degree)
	{
		return POINTS[(int) Math.round(Double.parseDouble(degree) / 22.5) % 16];
	}

	static String feed(Map<String, String> params)
	{
		String q = params.getOrDefault("q", "");
		lastQuery = q;
		Place p = resolve(q);
		if (p == null)
		{
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><error>"
					+ tag("msg", "Unable to find any matching weather location to the query submitted!") + "</error></data>";
		}
		int days = 1;
		try
		{
			days = Integer.parseInt(params.getOrDefault("num_of_days", "1"));
		}
		catch (NumberFormatException e)
		{
		}
		days = Math.max(0, Math.min(days, p.days.length));
		String[] n = p.now;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		sb.append("<request>").append(tag("type", ipv4(q.trim()) >= 0 ? "IP" : q.matches("-?[\\d.]+,-?[\\d.]+") ? "LatLon" : "City")).append(tag("query", q)).append("</request>");
		// weatherIconUrl is always empty here, where the real feed gives an icon address.
		sb.append("<current_condition>")
				.append(tag("observation_time", LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US))))
				.append(tag("temp_C", n[0])).append(tag("temp_F", fahrenheit(n[0])))
				.append(tag("weatherCode", n[1])).append(tag("weatherIconUrl", ""))
				.append(tag("weatherDesc", "<![CDATA[" + n[2] + "]]>"))
				.append(tag("windspeedMiles", miles(n[3]))).append(tag("windspeedKmph", n[3]))
				.append(tag("winddirDegree", n[4])).append(tag("winddir16Point", point16(n[4])))
				.append(tag("precipMM", n[5])).append(tag("humidity", n[6])).append(tag("visibility", n[7]))
				.append(tag("pressure", n[8])).append(tag("cloudcover", n[9]))
				.append("</current_condition>");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < days; i++)
		{
			String[] d = p.days[i];
			sb.append("<weather>").append(tag("date", today.plusDays(i)))
					.append(tag("tempMaxC", d[0])).append(tag("tempMaxF", fahrenheit(d[0])))
					.append(tag("tempMinC", d[1])).append(tag("tempMinF", fahrenheit(d[1])))
					.append(tag("windspeedMiles", miles(d[4]))).append(tag("windspeedKmph", d[4]))
					.append(tag("winddirection", point16(d[5]))).append(tag("winddir16Point", point16(d[5])))
					.append(tag("winddirDegree", d[5])).append(tag("weatherCode", d[2]))
					.append(tag("weatherIconUrl", "")).append(tag("weatherDesc", "<![CDATA[" + d[3] + "]]>"))
					.append(tag("precipMM", d[6])).append("</weather>");
		}
		return sb.append("</data>").toString();
	}

	static String geolocation(String address)
	{
		long ip = ipv4(address);
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query>";
		String fail = null;
		Place p = null;
		// An empty path gives "invalid query" here, while ip-api answers an empty query with the
		// caller's own address.
		if (ip < 0)
		{
			fail = "invalid query";
		}
		else if ((ip >> 24) == 10 || (ip >> 24) == 127 || (ip >> 20) == 0xAC1 || (ip >> 16) == 0xC0A8)
		{
			fail = "private range";
		}
		else if ((ip >> 24) == 0 || (ip >> 16) == 0xA9FE || (ip >> 28) >= 0xE || (ip >> 22) == 0x191)
		{
			fail = "reserved range";
		}
		else if ((p = placeOfAddress(ip)) == null)
		{
			fail = "no place known for this address";
		}
		if (fail != null)
		{
			return head + tag("status", "fail") + tag("message", fail) + tag("query", address) + "</query>";
		}
		// A success answer carries only these fields, while a real ip-api reply also has others,
		// such as region, timezone, isp and org.
		return head + tag("status", "success") + tag("country", p.country) + tag("countryCode", p.countryCode)
				+ tag("regionName", p.region) + tag("city", p.city) + tag("zip", p.zip)
				+ tag("lat", p.lat) + tag("lon", p.lon) + tag("query", address) + "</query>";
	}
}
