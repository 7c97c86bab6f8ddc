// Replacement for the prize service that ConsultaActivity asks, which can't be reached here. JDK only.
// Run from the project's root: java stubs/PrizeServer.java PORT
// GET /ws/LoteriaNavidadPremiados?n=N answers busqueda={"numero":N,"premio":P,"timestamp":T,"status":4,"error":0}:
// P is the prize per 20-euro ticket that stubs/premios.txt lists for N (0 when N isn't listed), T the time
// that file was last changed; status and error are fixed, as the file holds the whole list.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class PrizeServer {

    public static void main(String[] args) throws Exception {
        Path results = Path.of("stubs", "premios.txt");
        Map<Integer, Long> prizes = new HashMap<>();
        for (String line : Files.readAllLines(results)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#")) {
                prizes.put(Integer.parseInt(fields[0]), Long.parseLong(fields[1]));
            }
        }
        long timestamp = Files.getLastModifiedTime(results).toMillis() / 1000;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/ws/LoteriaNavidadPremiados", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int numero = Integer.parseInt(query.substring(query.indexOf("n=") + 2));
            byte[] body = ("busqueda={\"numero\":" + numero + ",\"premio\":" + prizes.getOrDefault(numero, 0L)
                    + ",\"timestamp\":" + timestamp + ",\"status\":4,\"error\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Prize server listening on 127.0.0.1:" + args[0]);
    }
}
