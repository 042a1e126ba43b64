// Stand-in for the Wi-Fi OBD-II adapter (ELM327 over TCP, by default 127.0.0.1:35000): a listener
// whose connections each read commands up to '\r' and get the shared Elm327's replies.
package stub.obd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 35000;

	private final String host;
	private final int port;
	private final Elm327 elm;
	private final Set<Socket> open = ConcurrentHashMap.<Socket>newKeySet();
	private ServerSocket listener;

	public AdapterServer() {
		this(HOST, PORT, new Elm327());
	}

	public AdapterServer(String host, int port, Elm327 elm) {
		this.host = host;
		this.port = port;
		this.elm = elm;
	}

	/** The adapter (and car) this server answers from; it stays the same across stop/start. */
	public Elm327 elm() {
		return elm;
	}

	/** The bound port (useful when constructed with port 0). */
	public synchronized int port() {
		return listener != null ? listener.getLocalPort() : port;
	}

	public synchronized boolean isRunning() {
		return listener != null && !listener.isClosed();
	}

	/** Starts listening; does nothing when already running. */
	public synchronized AdapterServer start() throws IOException {
		if (isRunning())
			return this;
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		listener = ss;
		daemon("obd-adapter-accept", new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = ss.accept();
						open.add(s);
						if (ss.isClosed())	// stop() ran meanwhile
							close(s);
						daemon("obd-adapter-conn", new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException closed) {
					// stop() closed the listener
				}
			}
		});
		return this;
	}

	/** Closes the listener and every open connection (the adapter becomes unreachable). */
	public synchronized void stop() {
		try {
			if (listener != null)
				listener.close();
		} catch (IOException ignored) {
		}
		listener = null;
		for (Socket s : open)
			close(s);
		open.clear();
	}

	// one connection: a command per '\r' ('\n' ignored), the reply written back whole
	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder cmd = new StringBuilder();
			for (int b; (b = in.read()) != -1;) {
				if (b == '\r') {
					out.write(elm.reply(cmd.toString()).getBytes(StandardCharsets.US_ASCII));
					out.flush();
					cmd.setLength(0);
				} else if (b != '\n') {
					cmd.append((char) b);
				}
			}
		} catch (IOException gone) {
			// peer closed or stop()
		} finally {
			open.remove(s);
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
