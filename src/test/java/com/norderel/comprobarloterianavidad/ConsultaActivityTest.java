/*
 * Robolectric tests of the prize check on the ticket list. They reuse MainActivityTest's helpers
 * to save tickets and open ConsultaActivity. The app's HTTP lookups are steered through proxyTo's
 * JVM-wide proxy properties to a local server: in the first test a child JVM running
 * stubs/PrizeServer.java, in the second an in-process HttpServer and then a port where nothing
 * listens. Replies arrive off the main thread, so each check polls with idleUntil until the rows
 * or the latest toast change.
 */
package com.norderel.comprobarloterianavidad;

import static com.norderel.comprobarloterianavidad.MainActivityTest.PENDING;
import static com.norderel.comprobarloterianavidad.MainActivityTest.answer;
import static com.norderel.comprobarloterianavidad.MainActivityTest.click;
import static com.norderel.comprobarloterianavidad.MainActivityTest.openList;
import static com.norderel.comprobarloterianavidad.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultaActivityTest {

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sends the app's plain-HTTP requests to this machine's port. */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        // This allows at most 100 rounds of 100 ms, about 10 s, and returns quietly on timeout so
        // the caller's assertion fails; sleeping gives the request thread time, and idle runs what
        // it posted to the main looper.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void checkUntilToast(ConsultaActivity consulta, String toast) throws Exception {
        click(consulta, "Comprobar premios");
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkShowsEachTicketsPrizeFromTheServer() throws Exception {
        int port = freePort();
        // Starts a child JVM in single-file source mode with the port as argument; the relative
        // path needs the project root as working directory, and stderr is merged so an error's
        // output also ends the readLine wait.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PrizeServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        try {
            // PrizeServer prints its one line only after server.start(), so this blocks until it
            // accepts connections.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            proxyTo(port);
            ConsultaActivity consulta = openList("01234", "5", "54321", "20");

            click(consulta, "Comprobar premios");
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Guardado", ShadowToast.getTextOfLatestToast());

            click(consulta, "Comprobar premios");
            answer(DialogInterface.BUTTON_POSITIVE);
            idleUntil(() -> !PENDING.equals(text(consulta, 0, R.id.tvPremio)) && !PENDING.equals(text(consulta, 1, R.id.tvPremio)));
            ListView list = consulta.findViewById(R.id.lvLoteria);
            assertEquals("1500", text(consulta, 0, R.id.tvPremio));
            // A nonzero prize is shown in green, a zero prize in red.
            assertEquals(Color.GREEN, ((TextView) list.getChildAt(0).findViewById(R.id.tvPremio)).getCurrentTextColor());
            assertEquals("0", text(consulta, 1, R.id.tvPremio));
            assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.tvPremio)).getCurrentTextColor());
        } finally {
            // The child's HttpServer keeps its JVM alive after main returns, so it must be killed
            // here.
            server.destroy();
        }
    }

    @Test
    public void checkReportsABadReplyAndNoServer() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            // Only the exact query n=12345 gets a well-formed reply; any other number gets plain
            // text.
            byte[] body = (exchange.getRequestURI().getQuery().equals("n=12345")
                    ? "busqueda={\"numero\":12345,\"premio\":0,\"status\":4,\"error\":0}" : "En mantenimiento").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        try {
            proxyTo(bad.getAddress().getPort());
            ConsultaActivity consulta = openList("12345", "20", "54321", "20");
            checkUntilToast(consulta, "Error procesando la respuesta");
            // One bad reply fails the whole check: even row 0, whose number got the well-formed
            // reply, stays pending.
            assertEquals(PENDING, text(consulta, 0, R.id.tvPremio));
            assertEquals(PENDING, text(consulta, 1, R.id.tvPremio));

            // freePort closed its socket, so nothing listens there, the connection is refused and
            // the connection-error toast is expected.
            proxyTo(freePort());
            checkUntilToast(consulta, "Error consultando los premios. Revisa tu conexión a Internet.");
        } finally {
            bad.stop(0);
        }
    }
}
