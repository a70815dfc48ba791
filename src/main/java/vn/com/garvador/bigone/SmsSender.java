package vn.com.garvador.bigone;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.LoadRequest;

public final class SmsSender implements Runnable {
	/**
	 * The five-argument constructor leaves this false.
	 */
	private boolean recordEnabled;
	
	private String failureMessage;

	private String successMessage;

	private String phone;

	private String text;

	private Screen screen;

	public SmsSender(String phone, String text, Screen screen,
			String successMessage, String failureMessage) {
		this.phone = phone;
		this.text = text;
		this.screen = screen;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
		this.recordEnabled = false;
	}

	public SmsSender(String phone, String text, Screen screen,
			String successMessage, String failureMessage,
			boolean recordEnabled) {
		this.phone = phone;
		this.text = text;
		this.screen = screen;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
		this.recordEnabled = recordEnabled;
	}

	public final void start() {
		Thread thread;
		(thread = new Thread(this)).start();
	}

	public final void run() {
		// Starts as the failure text and switches to the success text only after send returns
		// without throwing.
		String s = failureMessage;
		MessageConnection messageConnection = null;

		try {
			TextMessage textMessage;
			(textMessage = (TextMessage) (messageConnection = (MessageConnection) Connector
					.open("sms://" + phone))
					.newMessage(MessageConnection.TEXT_MESSAGE))
					.setAddress("sms://" + phone);
			textMessage.setPayloadText(text);
			messageConnection.send(textMessage);
			s = successMessage;
			if (recordEnabled) {
				// Queue a record of the sent message
				String phoneCopy = phone;
				// The values are read into locals before GameCanvas.queueLock is taken, so the
				// lock covers only the enqueue.
				String nickCopy = GameCanvas.currentUser.nick;
				RequestQueue queueRef = GameCanvas.requestQueue;
				String textCopy = text;

				synchronized (GameCanvas.queueLock) {
					queueRef.enqueue(LoadRequest.create(nickCopy,
							phoneCopy, textCopy));
				}
			}
			messageConnection.close();
		} catch (Exception e) {
			try {
				messageConnection.close();
			} catch (Exception ex) {
			}
		} finally {
			try {
				messageConnection.close();
			} catch (Exception e) {
			}
		}

		// Runs on the worker thread for both outcomes, showing the chosen message on the screen
		// passed in.
		GameCanvas.showDialog(-1, s, screen);
	}
}
