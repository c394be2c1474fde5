package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the billing gateway behind "sms://" addresses (MicroEmulator opens
 * org.microemu.cldc.<scheme>.Connection for a scheme). It answers unpaid: every paid SMS is
 * refused unless a test's own call has set accepting. It keeps the last message it was sent.
 */
public class Connection implements MessageConnection, ClosedConnection {
	public static boolean accepting = false;
	public static String lastAddress;
	public static String lastText;

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		lastAddress = address;
		lastText = ((Text) message).text;
		if (!accepting) {
			throw new IOException("charge refused");
		}
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
