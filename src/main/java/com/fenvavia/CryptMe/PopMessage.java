package com.fenvavia.CryptMe;

import java.io.Serializable;

/** An incoming SMS handed to Main: who sent it and what it says. */
public class PopMessage implements Serializable {

	/**
	 * Serializable so that it can travel as the "msg" extra from SmsReceiver to Main.
	 */
	private static final long serialVersionUID = 1L;

	private final String sender;
	private final String body;

	public PopMessage(String sender, String body) {
		this.sender = sender;
		this.body = body;
	}

	public String getSender() {
		return sender;
	}

	public String getBody() {
		return body;
	}
}
