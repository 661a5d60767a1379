/*
 * Stand-in for the weather service that WeatherMainActivity asks (a real one can't be had here).
 * GET /forecast?city=NAME answers the city's forecast for four days from today as JSON, read from
 * weather.csv (city,weather,low,high: four lines a city, in day order); an unknown city gets 404.
 * Start from the project folder: java stubs/WeatherService.java [port [data file]]
 * (port 18080 and stubs/weather.csv by default; R.string.weather_url points at it).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherService {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/weather.csv");
        Map<String, List<String[]>> forecasts = new HashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (fields.length == 4) forecasts.computeIfAbsent(fields[0], city -> new ArrayList<>()).add(fields);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forecast", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String city = query == null || !query.startsWith("city=") ? ""
                    : URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
            List<String[]> days = forecasts.get(city);
            if (days == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            StringBuilder json = new StringBuilder("{\"city\":\"" + city + "\",\"forecast\":[");
            for (int i = 0; i < days.size(); i++) {
                String[] day = days.get(i);
                json.append(i == 0 ? "" : ",").append("{\"date\":\"").append(LocalDate.now().plusDays(i))
                        .append("\",\"weather\":\"").append(day[1]).append("\",\"low\":").append(day[2])
                        .append(",\"high\":").append(day[3]).append("}");
            }
            byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("weather service on port " + port);
    }
}
