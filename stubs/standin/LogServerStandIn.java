// Stands in for the app's log server (LogClient, port 35001), which can't be had here.
// It answers the first line (the device id) with "OK" and appends every later line to the file it names.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LogServerStandIn {

    public final File file;
    private ServerSocket server;

    public LogServerStandIn(File file) {
        this.file = file;
    }

    public LogServerStandIn() {
        this(new File(System.getProperty("java.io.tmpdir"), "log-server-stand-in.txt"));
    }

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
        }, "log-stand-in");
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
                synchronized (this) {
                    try (Writer log = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                        log.write(line + "\n");
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        LogServerStandIn standIn = new LogServerStandIn();
        int port = standIn.start(35001);
        System.out.println("Log stand-in on 127.0.0.1:" + port + ", writing to " + standIn.file);
        Thread.currentThread().join();
    }
}
