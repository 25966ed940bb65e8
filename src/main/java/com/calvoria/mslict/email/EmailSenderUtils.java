/*
 * Sends mail over SMTP with JavaMail, taking the server and addresses from Java system properties.
 * sendEmailContent runs send on a new thread and discards its result; sendSdkLogEmail runs send on
 * the caller's thread and blocks it until the server answers or fails. send checks host and
 * recipient, builds a plain or multipart message and returns false on a missing setting or any
 * failure. copyFile is a separate helper that none of these calls use.
 */
package com.calvoria.mslict.email;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the app's reports by e-mail. The SMTP server, the sender and the default recipient come
 * from the settings mslict.smtp.host, mslict.smtp.port, mslict.smtp.from and mslict.smtp.to.
 */
public class EmailSenderUtils {
    private static final String TAG = "EmailSenderUtils";

    /** Mails subject and body to the default recipient, on a thread of its own. */
    public static void sendEmailContent(String subject, String body) {
        // The boolean from send is dropped, so a failed mail shows only in the log.
        new Thread(() -> send(null, subject, body, null)).start();
    }

    /** Mails the log file as an attachment to destEmail (the default recipient when null). */
    public static void sendSdkLogEmail(File log, String destEmail) {
        // The subject carries the file's name; the attachment is read from disk when the message
        // is sent, so the file must still exist then.
        send(destEmail, "sdk log " + log.getName(), "The app's log is attached.", log);
    }

    /**
     * Streams src into dst in 8 KB chunks, creating or truncating dst; true only when every write
     * and both closes succeed.
     */
    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copyFile: " + e);
            return false;
        }
    }

    static boolean send(String to, String subject, String body, File attachment) {
        String host = System.getProperty("mslict.smtp.host");
        // A null recipient falls back to mslict.smtp.to, so sendEmailContent always uses the
        // default recipient.
        if (to == null) {
            to = System.getProperty("mslict.smtp.to");
        }
        // Without a host or recipient nothing is sent and false comes back at once.
        if (host == null || to == null) {
            Log.w(TAG, "no mail server or recipient set: " + subject);
            return false;
        }
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);
            // Port 25 when unset; no authentication or TLS properties are set, so the session
            // talks plain SMTP.
            props.put("mail.smtp.port", System.getProperty("mslict.smtp.port", "25"));
            Session session = Session.getInstance(props);
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(System.getProperty("mslict.smtp.from", "app@localhost")));
            // InternetAddress.parse accepts a comma-separated list, so the recipient setting may
            // name several addresses.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            // Without an attachment the body is the whole message; with one, a multipart holds the
            // body part first and the file part second.
            if (attachment == null) {
                msg.setText(body);
            } else {
                Multipart mp = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setText(body);
                mp.addBodyPart(text);
                MimeBodyPart file = new MimeBodyPart();
                file.attachFile(attachment);
                mp.addBodyPart(file);
                msg.setContent(mp);
            }
            // Connects, sends and closes in one call; any failure from building or sending the
            // message is logged and yields false.
            Transport.send(msg);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "send: " + e);
            return false;
        }
    }
}
