// Stands in for the app's translation server (ServerConnection, port 35002), which can't be had here.
// It cannot translate: after answering the app's key with "OK", it answers each request line
// "cmd;;from-to;;text" with the text marked with the requested language, e.g. "[ru] text".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TranslationServerStandIn {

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
        }, "translation-stand-in");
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
                out.println(answer(line));
            }
        } catch (IOException ignored) {
        }
    }

    private static String answer(String request) {
        String[] parts = request.split(";;", 3);
        if (parts.length < 3) {
            return request;
        }
        String to = parts[1].substring(parts[1].lastIndexOf('-') + 1);
        return "[" + to + "] " + parts[2];
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = new TranslationServerStandIn().start(35002);
        System.out.println("Translation stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
