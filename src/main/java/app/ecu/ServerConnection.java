/*
 * Keeps a line-based TCP session with the server at the host from remote config key "ids". connect
 * sends a fixed key and sets connected only on an "OK" reply. send then writes one request line
 * and blocks for one reply line, returning "" when not connected or when reading fails.
 */
package app.ecu;

import android.util.Log;

import com.ixlaria.OBDmaxActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ServerConnection {

	public String host;
	public boolean connected;
	public BufferedReader reader;
	public PrintWriter writer;
	public Socket socket;

	public ServerConnection() {
		host = OBDmaxActivity.remoteConfig.getString("ids");
		Log.d("ids", host);
		// A host that is missing or shorter than 7 characters falls back to a fixed address.
		if(host == null||host.length()<7) host = "203.0.113.10";
		connected = false;
	}

	public String send(String cmd, String profile, String vins) {
		if(connected) {
			// Tags are swapped for tokens before sending and restored in the reply; for example,
			// "<b>X</b><br>" goes out as "Z7777X88889999".
			vins = vins.replaceAll("<b>", "Z7777");
			vins = vins.replaceAll("</b>", "8888");
			vins = vins.replaceAll("<br>", "9999");

			String message = cmd+";;"+profile+";;"+vins;
			if (writer != null) {
				writer.println(message);
				try {
					message = reader.readLine();
					message = message.replaceAll("Z7777", "<b>");
					message = message.replaceAll("8888", "</b>");
					message = message.replaceAll("9999", "<br>");
				} catch (Exception e) {
					// A null or failed read drops the session, so later sends return "" until
					// connect succeeds again.
					message = "";
					connected = false;
				}
				return message;
			} else return "";
		} else return "";
	}

	// Sends text for translation from one language to another, in send's message form.
	public String translate(String from, String to, String text) {
		return send("translate", from + "-" + to, text);
	}

	private static final int mPort = 35002;

	public void connect() {
		try {
			socket = new Socket(host, mPort);
		} catch (Exception e) {
			Log.d("connectionTest", "kkSocket exception");
			connected = false;
			socket = null;
		}

		if(socket!=null) {
			try {
				writer = new PrintWriter(socket.getOutputStream(), true);
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

				String key = "SERVER_KEY_PLACEHOLDER";
				writer.println(key);
				String response = reader.readLine();
				if (response.equals("OK")) connected = true;
			} catch (Exception e) {
				Log.d("connectionTest", "Streams exception");
				connected = false;
			}
		}
	}
}
