// Stands in for the ELM327 OBD-II adapter (a device) and the engine computer behind it, which can't be had here.
// It keeps the adapter's settings (echo, linefeeds, spaces, headers, protocol) and the car's state (mode 01 PID
// values, stored/pending/permanent trouble codes, VIN, the 2101 data bytes, battery voltage) and computes every
// answer from them: each command ends with '\r', each answer ends with "\r\r>", unknown commands answer "?".
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Elm327StandIn {

    private static final String[] PROTOCOLS = {"AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2",
            "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
            "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
            "SAE J1939 (CAN 29/250)", "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};
    /** The protocol an automatic search finds on this car. */
    private static final int CAR_PROTOCOL = 6;
    private static final String HEX = "[0-9A-F]";

    // the car
    private final Map<Integer, int[]> pids = new TreeMap<>();
    private final Map<String, List<String>> codes = new TreeMap<>();
    private String vin = "1HGCM82633A004352";
    private int[] data2101 = new int[52];
    private final Map<String, String> errors = new TreeMap<>();
    private double voltage = 12.6;

    // the adapter
    private String version = "ELM327 v1.5";
    private String identifier = null;
    private int storedByte = 0;
    private boolean echo;
    private boolean linefeeds;
    private boolean spaces;
    private boolean headers;
    private boolean autoProtocol;
    private int protocol;
    private boolean searching;
    private String lastCommand = "";
    private volatile boolean silent;

    private ServerSocket server;
    private final Set<Closeable> links = new HashSet<>();

    public Elm327StandIn() {
        defaults();
        // an idling car: load, coolant, fuel pressure, MAP, rpm, speed, intake air, MAF, throttle, run time,
        // rail pressure, fuel level, barometric pressure, absolute load, equivalence ratio, ambient air, oil
        setPid(0x04, 0x33);
        setPid(0x05, 0x7B);
        setPid(0x0A, 0x64);
        setPid(0x0B, 0x21);
        setPid(0x0C, 0x0C, 0x80);
        setPid(0x0D, 0x00);
        setPid(0x0F, 0x41);
        setPid(0x10, 0x01, 0x90);
        setPid(0x11, 0x26);
        setPid(0x1F, 0x01, 0x2C);
        setPid(0x23, 0x01, 0x2C);
        setPid(0x2F, 0x80);
        setPid(0x33, 0x65);
        setPid(0x43, 0x00, 0x33);
        setPid(0x44, 0x80, 0x00);
        setPid(0x46, 0x3C);
        setPid(0x5C, 0x82);
        for (int i = 0; i < data2101.length; i++) {
            data2101[i] = (i * 37 + 11) & 0xFF;
        }
        setCodes("stored");
        setCodes("pending");
        setCodes("permanent");
    }

    // ---- state ----

    /** Holds the data bytes A, B … that mode 01 answers for the PID; 0100, 0120 … list it as supported. */
    public synchronized void setPid(int pid, int... bytes) {
        pids.put(pid, bytes.clone());
    }

    /** The car stops supporting the PID: it answers NO DATA and is no longer listed. */
    public synchronized void removePid(int pid) {
        pids.remove(pid);
    }

    /** kind: "stored" (mode 03), "pending" (07) or "permanent" (0A); codes such as "P0133", "C1234", "U0100". */
    public synchronized void setCodes(String kind, String... dtcs) {
        codes.put(kind, new ArrayList<>(Arrays.asList(dtcs)));
    }

    public synchronized List<String> getCodes(String kind) {
        return new ArrayList<>(codes.get(kind));
    }

    public synchronized void setVin(String vin) {
        this.vin = vin;
    }

    /** The data bytes that 2101 answers after "61 01"; null: the car has no such ECU and 2101 answers NO DATA. */
    public synchronized void set2101(int... bytes) {
        data2101 = bytes == null ? null : bytes.clone();
    }

    /** An error that the request (such as "07" or "04") answers in place of its data, such as "NO DATA"; null: the data again. */
    public synchronized void setError(String request, String error) {
        errors.put(request, error);
    }

    public synchronized void setVoltage(double volts) {
        voltage = volts;
    }

    /** The text ATZ, ATWS and ATI answer. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /**
     * A silent adapter answers nothing any more and drops its links, as one that lost power: the app's reads end
     * and its writes fail. New connections are closed at once until it is made to answer again.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
        if (silent) {
            dropLinks();
        }
    }

    // ---- links ----

    /** Listens on 127.0.0.1 (port 0 = any free port) and returns the port; each connection is served on a thread. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket client = listening.accept();
                    if (silent) {
                        client.close();
                        continue;
                    }
                    Thread link = new Thread(() -> {
                        try {
                            serve(client.getInputStream(), client.getOutputStream());
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                client.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }, "elm327-link");
                    link.setDaemon(true);
                    link.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "elm327-stand-in");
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
        dropLinks();
    }

    private void dropLinks() {
        synchronized (links) {
            for (Closeable link : links) {
                try {
                    link.close();
                } catch (IOException ignored) {
                }
            }
            links.clear();
        }
    }

    /** Answers the commands read from in on out until in ends or the link is dropped. */
    public void serve(InputStream in, OutputStream out) {
        synchronized (links) {
            links.add(in);
            links.add(out);
        }
        StringBuilder command = new StringBuilder();
        try {
            int read;
            while ((read = in.read()) != -1) {
                char c = (char) read;
                if (c == '\n' || c == 0) {
                    continue;
                }
                if (c != '\r') {
                    command.append(c);
                    continue;
                }
                String typed = command.toString();
                command.setLength(0);
                if (silent) {
                    break;
                }
                byte[] reply = answer(typed).getBytes(StandardCharsets.ISO_8859_1);
                // Robolectric's Bluetooth socket streams are pipes, which refuse a write while the
                // thread that last read the app's side has ended; the app's next reader takes over.
                for (int tries = 0; ; tries++) {
                    try {
                        out.write(reply);
                        break;
                    } catch (IOException readerGone) {
                        if (tries == 100) {
                            throw readerGone;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException interrupted) {
                            throw readerGone;
                        }
                    }
                }
                out.flush();
            }
        } catch (IOException dropped) {
            // the app closed the link
        } finally {
            synchronized (links) {
                links.remove(in);
                links.remove(out);
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The whole answer to one command line, prompt included. */
    synchronized String answer(String typed) {
        String eol = linefeeds ? "\r\n" : "\r";
        String cmd = typed.replace(" ", "").toUpperCase();
        if (cmd.isEmpty()) {
            cmd = lastCommand;
        }
        lastCommand = cmd;
        List<String> lines = cmd.startsWith("AT") ? at(cmd.substring(2)) : obd(cmd);
        StringBuilder sb = new StringBuilder();
        if (echo) {
            sb.append(typed).append(eol);
        }
        sb.append(String.join(eol, lines));
        return sb.append(eol).append(eol).append('>').toString();
    }

    // ---- adapter commands ----

    private void defaults() {
        echo = true;
        linefeeds = false;
        spaces = true;
        headers = false;
        autoProtocol = true;
        protocol = 0;
        searching = true;
    }

    private List<String> at(String at) {
        String answer = atAnswer(at);
        return Arrays.asList(answer.split("\n", -1));
    }

    private String atAnswer(String at) {
        if (at.equals("Z") || at.equals("WS")) {
            defaults();
            return version;
        }
        if (at.equals("D")) {
            defaults();
            return "OK";
        }
        if (at.equals("I")) {
            return version;
        }
        if (at.equals("@1")) {
            return "OBDII to RS232 Interpreter";
        }
        if (at.equals("@2")) {
            return identifier == null ? "?" : identifier;
        }
        if (at.matches("@3.{12}")) {
            identifier = at.substring(2);
            return "OK";
        }
        if (at.matches("[ELSH][01]")) {
            boolean on = at.charAt(1) == '1';
            switch (at.charAt(0)) {
                case 'E':
                    echo = on;
                    break;
                case 'L':
                    linefeeds = on;
                    break;
                case 'S':
                    spaces = on;
                    break;
                default:
                    headers = on;
                    break;
            }
            return "OK";
        }
        if (at.matches("(SP|TP)A?[0-9A-C]")) {
            int n = Character.digit(at.charAt(at.length() - 1), 16);
            autoProtocol = n == 0 || at.charAt(2) == 'A';
            protocol = n;
            searching = autoProtocol;
            return "OK";
        }
        if (at.equals("DP")) {
            return autoProtocol ? "AUTO, " + PROTOCOLS[effectiveProtocol()] : PROTOCOLS[protocol];
        }
        if (at.equals("DPN")) {
            return (autoProtocol ? "A" : "") + Integer.toHexString(effectiveProtocol()).toUpperCase();
        }
        if (at.equals("RV")) {
            return String.format(java.util.Locale.US, "%.1fV", voltage);
        }
        if (at.matches("CV\\d{4}")) {
            voltage = Integer.parseInt(at.substring(2)) / 100.0;
            return "OK";
        }
        if (at.equals("IGN")) {
            return "ON";
        }
        if (at.equals("CS")) {
            return "T:00 R:00 ";
        }
        if (at.equals("KW")) {
            return "1:8F 2:EF";
        }
        if (at.equals("RD")) {
            return hex(storedByte);
        }
        if (at.matches("SD" + HEX + "{2}")) {
            storedByte = Integer.parseInt(at.substring(2), 16);
            return "OK";
        }
        if (at.equals("BD")) {
            return "00 00 00 00 00 00 00 00 00 00 00 00 00";
        }
        if (at.equals("FI") || at.equals("SI")) {
            int p = effectiveProtocol();
            return p >= 3 && p <= 5 ? "BUS INIT: ...OK" : "?";
        }
        if (at.matches("MA|MR" + HEX + "{2}|MT" + HEX + "{2}|MP" + HEX + "{4}(" + HEX + "{1,2})?")) {
            // the bus is quiet: there is nothing to monitor
            return "";
        }
        if (at.matches("M[01]|R[01]|V[01]|D[01]|AT[012]|AL|NL|AR|BI|FE|LP|PC|SS|JE|JS|JHF[01]|JTM[15]|CAF[01]"
                + "|CFC[01]|CSM[01]|CRA|CEA|IB(10|48|96)|IFR[012456HS]|KW[01]|FCSM[012]|DM1|PPS"
                + "|SH(" + HEX + "{3}|" + HEX + "{6}|" + HEX + "{8})|(ST|SW|SR|RA|TA|CP|CEA|IIA|BRD|BRT)" + HEX + "{2}"
                + "|PB" + HEX + "{4}|(CF|CM|CRA)(" + HEX + "{3}|" + HEX + "{8})|FCSH(" + HEX + "{3}|" + HEX + "{8})"
                + "|FCSD(" + HEX + "{2}){1,5}|WM(" + HEX + "{2}){1,6}|PP" + HEX + "{2}(ON|OFF|SV" + HEX + "{2})")) {
            return "OK";
        }
        return "?";
    }

    private int effectiveProtocol() {
        return protocol == 0 ? CAR_PROTOCOL : protocol;
    }

    private boolean can() {
        return effectiveProtocol() >= 6;
    }

    // ---- requests to the car ----

    private List<String> obd(String cmd) {
        if (!cmd.matches("(" + HEX + "{2})+" + HEX + "?")) {
            return Arrays.asList("?");
        }
        List<String> lines = new ArrayList<>();
        if (searching && autoProtocol) {
            searching = false;
            lines.add("SEARCHING...");
        }
        if (errors.get(cmd) != null) {
            lines.add(errors.get(cmd));
            return lines;
        }
        int mode = Integer.parseInt(cmd.substring(0, 2), 16);
        int pid = cmd.length() >= 4 ? Integer.parseInt(cmd.substring(2, 4), 16) : -1;
        List<Integer> reply = null;
        switch (mode) {
            case 0x01:
                reply = pid < 0 ? null : mode01(pid);
                break;
            case 0x03:
                return lines(lines, codeReply(0x43, "stored"));
            case 0x07:
                return lines(lines, codeReply(0x47, "pending"));
            case 0x0A:
                return lines(lines, codeReply(0x4A, "permanent"));
            case 0x04:
                codes.get("stored").clear();
                codes.get("pending").clear();
                reply = bytes(0x44);
                break;
            case 0x09:
                if (pid == 0x02) {
                    return lines(lines, vinReply());
                }
                if (pid == 0x00) {
                    reply = bytes(0x49, 0x00, 0x40, 0x00, 0x00, 0x00);
                }
                break;
            case 0x21:
                if (pid == 0x01 && data2101 != null) {
                    reply = bytes(0x61, 0x01);
                    for (int b : data2101) {
                        reply.add(b);
                    }
                    // a KWP2000 message: one line whatever its length
                    lines.add(format(reply));
                    return lines;
                }
                break;
            default:
                break;
        }
        if (reply == null) {
            lines.add("NO DATA");
            return lines;
        }
        return lines(lines, frames(reply));
    }

    private List<Integer> mode01(int pid) {
        if (pid % 0x20 == 0) {
            // supported PIDs pid+1 … pid+32, the last bit telling that the next range is supported
            if (pid > 0 && !anyPidAbove(pid)) {
                return null;
            }
            long mask = 0;
            for (int p = pid + 1; p <= pid + 32; p++) {
                if (pids.containsKey(p) || (p == pid + 32 && anyPidAbove(p))) {
                    mask |= 1L << (pid + 32 - p);
                }
            }
            return bytes(0x41, pid, (int) (mask >> 24) & 0xFF, (int) (mask >> 16) & 0xFF, (int) (mask >> 8) & 0xFF,
                    (int) mask & 0xFF);
        }
        int[] data = pids.get(pid);
        if (data == null) {
            return null;
        }
        List<Integer> reply = bytes(0x41, pid);
        for (int b : data) {
            reply.add(b);
        }
        return reply;
    }

    private boolean anyPidAbove(int pid) {
        for (int p : pids.keySet()) {
            if (p > pid && p % 0x20 != 0) {
                return true;
            }
        }
        return false;
    }

    /** CAN: 43 NN and two bytes a code; the older buses: 43 and three codes a line, padded with 00 00. */
    private List<String> codeReply(int sid, String kind) {
        List<String> dtcs = codes.get(kind);
        if (can()) {
            List<Integer> reply = bytes(sid, dtcs.size());
            for (String dtc : dtcs) {
                reply.addAll(dtcBytes(dtc));
            }
            return frames(reply);
        }
        List<String> out = new ArrayList<>();
        int i = 0;
        do {
            List<Integer> line = bytes(sid);
            for (int k = 0; k < 3; k++, i++) {
                line.addAll(i < dtcs.size() ? dtcBytes(dtcs.get(i)) : bytes(0, 0));
            }
            out.addAll(frames(line));
        } while (i < dtcs.size());
        return out;
    }

    private static List<Integer> dtcBytes(String dtc) {
        int letter = "PCBU".indexOf(Character.toUpperCase(dtc.charAt(0)));
        int first = (letter << 2) | Character.digit(dtc.charAt(1), 16);
        int value = (first << 12) | Integer.parseInt(dtc.substring(2, 5), 16);
        return bytes(value >> 8, value & 0xFF);
    }

    private List<String> vinReply() {
        byte[] chars = vin.getBytes(StandardCharsets.US_ASCII);
        if (can()) {
            List<Integer> reply = bytes(0x49, 0x02, 0x01);
            for (byte b : chars) {
                reply.add(b & 0xFF);
            }
            return frames(reply);
        }
        // five messages of four bytes, the first padded with zeros
        List<Integer> padded = bytes(0, 0, 0);
        for (byte b : chars) {
            padded.add(b & 0xFF);
        }
        List<String> out = new ArrayList<>();
        for (int n = 0; n * 4 < padded.size(); n++) {
            List<Integer> line = bytes(0x49, 0x02, n + 1);
            line.addAll(padded.subList(n * 4, Math.min(padded.size(), n * 4 + 4)));
            out.addAll(frames(line));
        }
        return out;
    }

    /** One message as the adapter shows it: CAN splits more than seven bytes into numbered frames. */
    private List<String> frames(List<Integer> message) {
        List<String> out = new ArrayList<>();
        if (!can() || message.size() <= 7) {
            if (headers && can()) {
                List<Integer> framed = bytes(message.size());
                framed.addAll(message);
                out.add("7E8" + (spaces ? " " : "") + format(framed));
            } else if (headers) {
                List<Integer> framed = bytes(0x48, 0x6B, 0x10);
                framed.addAll(message);
                int sum = 0;
                for (int b : framed) {
                    sum += b;
                }
                framed.add(sum & 0xFF);
                out.add(format(framed));
            } else {
                out.add(format(message));
            }
            return out;
        }
        out.add(String.format("%03X", message.size()));
        int index = 0;
        for (int start = 0; start < message.size(); index++) {
            int size = index == 0 ? 6 : 7;
            List<Integer> frame = new ArrayList<>();
            for (int k = 0; k < size; k++) {
                frame.add(start + k < message.size() ? message.get(start + k) : 0);
            }
            start += size;
            out.add(Integer.toHexString(index % 16).toUpperCase() + ":" + (spaces ? " " : "") + format(frame));
        }
        return out;
    }

    private String format(List<Integer> bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            if (sb.length() > 0 && spaces) {
                sb.append(' ');
            }
            sb.append(hex(b));
        }
        return sb.toString();
    }

    private static String hex(int b) {
        return String.format("%02X", b & 0xFF);
    }

    private static List<Integer> bytes(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) {
            list.add(v);
        }
        return list;
    }

    private static List<String> lines(List<String> first, List<String> more) {
        first.addAll(more);
        return first;
    }

    /** Listens on 127.0.0.1, port 35000 or the one given, until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        Elm327StandIn adapter = new Elm327StandIn();
        System.out.println("ELM327 stand-in listening on 127.0.0.1:" + adapter.start(port));
        Thread.currentThread().join();
    }
}
