package org.microemu.cldc.sms;

import java.util.Date;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in (see Connection): a text message, its address and text.
 */
public class TextSms implements TextMessage {
	private String address;

	private String text;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Always null: no send or receive time is kept.
	 */
	public Date getTimestamp() {
		return null;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
