// Stands in for the app's log server (LogClient, port 35001), which can't be had here.
// It answers the first line (the device id) with "OK" and appends every later line to the file it names.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class LogServerStandIn extends LineServerStandIn {

    public final File file;

    public LogServerStandIn(File file) {
        this.file = file;
    }

    public LogServerStandIn() {
        this(new File(System.getProperty("java.io.tmpdir"), "log-server-stand-in.txt"));
    }

    @Override
    protected synchronized void handle(String line, PrintWriter out) throws IOException {
        try (Writer log = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            log.write(line + "\n");
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        LogServerStandIn standIn = new LogServerStandIn();
        int port = standIn.start(35001);
        System.out.println("Log stand-in on 127.0.0.1:" + port + ", writing to " + standIn.file);
        Thread.currentThread().join();
    }
}
