package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service (MicroEmulator's own class of this name opens nothing):
 * Connector opens "sms://<number>" through this class; a sent text message is written to standard
 * output as "[sms] to <address>: <text>". Comes before MicroEmulator's jar on the class path.
 */
public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("no " + type + " messages here");
		}
		TextSms message = new TextSms();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("no messages come in here");
	}

	public void send(Message message) throws IOException {
		System.out.println("[sms] to " + message.getAddress() + ": " + ((TextSms) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("no messages come in here");
	}

	public void close() {
	}
}
