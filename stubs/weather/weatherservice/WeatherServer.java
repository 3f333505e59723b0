// Replaces the weather service's current-weather endpoint for tests and local runs: a JDK-only HTTP
// server that answers GET /data/2.5/weather?lat=..&lon=..&units=..&mode=xml with the service's XML
// for the nearest station of a small table. Run by hand: java WeatherServer.java PORT
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    record Station(String name, String country, double lat, double lon, double kelvin, int humidity,
                   int pressure, double windSpeed, int windDegrees, String windCode, int clouds,
                   String cloudsName, int weatherId, String weatherValue) {
    }

    /**
     * Every answer comes from this fixed table of five stations, not from live observations as
     * with the real service.
     */
    static final Station[] STATIONS = {
            new Station("Rabat", "MA", 34.01, -6.83, 291.15, 77, 1016, 4.1, 250, "WSW", 20, "few clouds", 801, "few clouds"),
            new Station("Casablanca", "MA", 33.59, -7.62, 292.65, 73, 1015, 5.7, 270, "W", 0, "clear sky", 800, "clear sky"),
            new Station("Marrakesh", "MA", 31.63, -8.01, 296.15, 35, 1013, 2.6, 90, "E", 0, "clear sky", 800, "clear sky"),
            new Station("Paris", "FR", 48.85, 2.35, 280.15, 87, 1009, 6.2, 225, "SW", 90, "overcast clouds", 500, "light rain"),
            new Station("Lyon", "FR", 45.76, 4.84, 277.55, 93, 1011, 1.5, 0, "N", 100, "overcast clouds", 741, "fog"),
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", WeatherServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Weather service replacement on http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
    }

    /**
     * Always answers in XML and ignores any API key, whereas the real service defaults to JSON
     * without mode=xml and refuses requests that lack a valid appid.
     */
    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String body;
        try {
            body = currentXml(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), query.get("units"));
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "<error>lat and lon must be numbers</error>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String currentXml(double lat, double lon, String units) {
        Station nearest = STATIONS[0];
        for (Station station : STATIONS) {
            if (distance(station, lat, lon) < distance(nearest, lat, lon)) {
                nearest = station;
            }
        }
        double temperature = nearest.kelvin();
        String unit = "kelvin";
        if ("metric".equals(units)) {
            temperature -= 273.15;
            unit = "celsius";
        } else if ("imperial".equals(units)) {
            temperature = (temperature - 273.15) * 9 / 5 + 32;
            unit = "fahrenheit";
        }
        return String.format(Locale.ROOT, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current>"
                        + "<city name=\"%s\"><coord lon=\"%.2f\" lat=\"%.2f\"/><country>%s</country></city>"
                        + "<temperature value=\"%.2f\" unit=\"%s\"/><humidity value=\"%d\" unit=\"%%\"/>"
                        + "<pressure value=\"%d\" unit=\"hPa\"/><wind><speed value=\"%.1f\"/>"
                        + "<direction value=\"%d\" code=\"%s\"/></wind><clouds value=\"%d\" name=\"%s\"/>"
                        + "<weather number=\"%d\" value=\"%s\"/></current>\n",
                nearest.name(), nearest.lon(), nearest.lat(), nearest.country(), temperature, unit,
                nearest.humidity(), nearest.pressure(), nearest.windSpeed(), nearest.windDegrees(),
                nearest.windCode(), nearest.clouds(), nearest.cloudsName(), nearest.weatherId(),
                nearest.weatherValue());
    }

    static double distance(Station station, double lat, double lon) {
        return Math.hypot(station.lat() - lat, station.lon() - lon);
    }
}
