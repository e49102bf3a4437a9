// Stand-in for the app's elevation web service, which can't be had here. It answers
// GET /altitude/get-elevation.php?os=android&lat=..&long=.. with the elevation in metres of the
// nearest point of a points file (latitude,longitude,elevation a line) within 0.01 degree, else -9999.
// Run: java stubs/ElevationServer.java <port> <points file>
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElevationServer {
    public static void main(String[] args) throws Exception {
        List<double[]> points = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] f = line.split(",");
            if (f.length == 3) {
                points.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/altitude/get-elevation.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String answer = "-9999";
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("long"));
                double best = Double.MAX_VALUE;
                for (double[] p : points) {
                    double dlat = Math.abs(p[0] - lat);
                    double dlon = Math.abs(p[1] - lon);
                    if (dlat <= 0.01 && dlon <= 0.01 && dlat * dlat + dlon * dlon < best) {
                        best = dlat * dlat + dlon * dlon;
                        answer = String.valueOf(p[2]);
                    }
                }
            } catch (RuntimeException e) {
                answer = "-9999";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("elevation stand-in on http://127.0.0.1:" + args[0] + "/altitude/get-elevation.php");
    }
}
