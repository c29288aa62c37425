// Stands in for the app's translation server (ServerConnection, port 35002), which can't be had here.
// It cannot translate: after answering the app's key with "OK", it answers each request line
// "cmd;;from-to;;text" with the text marked with the requested language, e.g. "[ru] text".
package standin;

import java.io.IOException;
import java.io.PrintWriter;

public class TranslationServerStandIn extends LineServerStandIn {

    @Override
    protected void handle(String line, PrintWriter out) {
        out.println(answer(line));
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
