import javax.microedition.io.Connection;

/**
 * The connection HttpWorker holds when its address is an "sms" one. It has nothing open, so
 * closing it does nothing.
 */
public final class XConnection implements Connection {
	public final void close() {
	}
}
