// Shared by the stand-ins for the app's own servers (translation, log), which can't be had here:
// listens on 127.0.0.1, answers each client's first line (its key or device id) with "OK",
// then hands every later line to the server's own handling.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class LineServerStandIn {

    private ServerSocket server;

    /** Listens on 127.0.0.1 (port 0 = any free port) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket client = listening.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, getClass().getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Handles one line after the greeting; out is the client's side. */
    protected abstract void handle(String line, PrintWriter out) throws IOException;

    private void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            if (in.readLine() == null) {
                return;
            }
            out.println("OK");
            String line;
            while ((line = in.readLine()) != null) {
                handle(line, out);
            }
        } catch (IOException ignored) {
        }
    }
}
