// Stand-in for the Bluetooth OBD-II adapter's serial link (RFCOMM socket streams): a daemon thread
// reads the commands the app writes, up to '\r', and writes the Elm327's replies back.
//
// With Robolectric's ShadowBluetoothSocket (one static socket per ShadowBluetoothDevice.reset()):
//	ShadowBluetoothSocket s = Shadows.shadowOf(device.createRfcommSocketToServiceRecord(uuid));
//	AdapterStreams link = AdapterStreams.serve(elm, s.getOutputStreamSink(), replies);
// where replies feeds the socket's input side; the shadow's own feeder is a pipe that refuses writes
// once the thread that last read it has ended, so a test puts a stream any thread can read there
// (see ObdTest.replies).
package stub.obd;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

public class AdapterStreams implements Closeable {

	private final Elm327 elm;
	private final InputStream commands;	// what the app writes
	private final OutputStream replies;	// what the app reads
	private InputStream appInput;
	private OutputStream appOutput;
	private volatile boolean closed;
	private Thread thread;

	private AdapterStreams(Elm327 elm, InputStream commands, OutputStream replies) {
		this.elm = elm;
		this.commands = commands;
		this.replies = replies;
	}

	/** Answers commands read from {@code commands} into {@code replies} until closed. */
	public static AdapterStreams serve(Elm327 elm, InputStream commands, OutputStream replies) {
		AdapterStreams a = new AdapterStreams(elm, commands, replies);
		a.thread = new Thread(new Runnable() {
			public void run() {
				a.loop();
			}
		}, "obd-adapter-bt");
		a.thread.setDaemon(true);
		a.thread.start();
		return a;
	}

	/** Its own pipe pair: the app writes to {@link #appOutput()} and reads {@link #appInput()}. */
	public static AdapterStreams pipes(Elm327 elm) throws IOException {
		PipedOutputStream appOut = new PipedOutputStream();
		PipedOutputStream rep = new PipedOutputStream();
		PipedInputStream appIn = new PipedInputStream(rep, 4096);
		AdapterStreams a = serve(elm, new PipedInputStream(appOut, 4096), rep);
		a.appInput = appIn;
		a.appOutput = appOut;
		return a;
	}

	/** The app's side for reading replies (pipes() only). */
	public InputStream appInput() {
		return appInput;
	}

	/** The app's side for writing commands (pipes() only). */
	public OutputStream appOutput() {
		return appOutput;
	}

	/** Stops answering (the streams are left to their owner). */
	public void close() {
		closed = true;
		thread.interrupt();
	}

	// A PipedInputStream/PipedOutputStream pair refuses to work once the thread that last used the
	// other end has ended ("Write end dead", "Pipe broken", "Read end dead"); app threads come and
	// go (connect thread, polling task...), so those are waited out until the next one arrives.
	private static boolean transient_(IOException e) {
		String m = String.valueOf(e.getMessage());
		return !(e instanceof InterruptedIOException) && (m.contains("dead") || m.contains("broken"));
	}

	private void loop() {
		StringBuilder cmd = new StringBuilder();
		while (!closed) {
			int b;
			try {
				b = commands.read();
			} catch (IOException e) {
				if (transient_(e) && pause())
					continue;
				return;
			}
			if (b == -1)
				return;
			if (b == '\r') {
				if (!send(elm.reply(cmd.toString())))
					return;
				cmd.setLength(0);
			} else if (b != '\n') {
				cmd.append((char) b);
			}
		}
	}

	// byte by byte, so a refused write is retried without losing or repeating bytes
	private boolean send(String reply) {
		for (byte x : reply.getBytes(StandardCharsets.US_ASCII)) {
			while (true) {
				try {
					replies.write(x);
					break;
				} catch (IOException e) {
					if (!transient_(e) || !pause())
						return false;
				}
			}
		}
		try {
			replies.flush();
		} catch (IOException ignored) {
		}
		return true;
	}

	private boolean pause() {
		try {
			Thread.sleep(20);
			return !closed;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
