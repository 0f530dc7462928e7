/*
 * Builds one JavaMail Session per instance from the SMTP host and port settings, with this object
 * as the authenticator that supplies the stored user and password. Both sendMail variants build a
 * MimeMessage through newMessage. One adds plain text; the other adds a text part plus a PNG part.
 * Both hand the message to send, which runs Transport.send under JavaMail's own class loader.
 */
package com.fendarex.education.workbook.demo.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mail over SMTP, logging in with the given account. The server is the one named by the
 * settings smtp_host and smtp_port. Callers run it off the UI thread.
 */
public class GMailSender extends javax.mail.Authenticator {
	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", TestVentureUtility.getProperties("smtp_host"));
		props.setProperty("mail.smtp.port", TestVentureUtility.getProperties("smtp_port"));
		props.setProperty("mail.smtp.auth", "true");
		// Both timeouts are in milliseconds, so a connect or a stalled read gives up after 10
		// seconds and the exception reaches the caller.
		props.setProperty("mail.smtp.connectiontimeout", "10000");
		props.setProperty("mail.smtp.timeout", "10000");

		// getInstance, not getDefaultInstance, so each sender keeps its own session; because
		// mail.smtp.auth is true, JavaMail asks this authenticator for the login.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Recipients are a comma-separated list of addresses.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		// Synchronized, as is the other variant, so one instance sends one message at a time; a
		// bad recipient list or a failed send surfaces as the thrown exception.
		MimeMessage message = newMessage(subject, sender, recipients);
		message.setText(body);
		send(message);
	}

	/**
	 * The bitmap goes as a PNG attachment next to the text.
	 */
	public synchronized void sendMail(String subject, String body, Bitmap attachment, String sender, String recipients) throws Exception {
		MimeMessage message = newMessage(subject, sender, recipients);

		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(body);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored; the whole image is held in memory as
		// bytes before it is attached.
		attachment.compress(Bitmap.CompressFormat.PNG, 100, png);
		MimeBodyPart imagePart = new MimeBodyPart();
		imagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(png.toByteArray(), "image/png")));
		imagePart.setFileName("screenshot.png");

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(textPart);
		multipart.addBodyPart(imagePart);
		message.setContent(multipart);
		send(message);
	}

	private MimeMessage newMessage(String subject, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		// The same address goes into both the Sender and the From headers.
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		// InternetAddress.parse splits the comma-separated list and throws AddressException on a
		// malformed address, before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		return message;
	}

	private void send(MimeMessage message) throws Exception {
		// JavaMail finds its MIME handlers through the context class loader, which on a worker
		// thread need not be the one that loaded JavaMail.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
		try {
			Transport.send(message);
		} finally {
			// Restored in finally, so the worker thread gets its own loader back even when sending
			// throws.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
