/*
 * Stand-in for an SMTP mail server, for runs and tests: listens on the loopback address, takes
 * every message it is sent, keeps it and prints "smtp <- <recipients> <subject>".
 */
package com.calvoria.mslict.email;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmtpStandIn {
    /** Each message taken: its recipients, then its whole text. */
    public final List<String[]> messages = new ArrayList<>();
    private final ServerSocket server;

    public SmtpStandIn() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    session(s);
                } catch (Exception e) {
                    if (server.isClosed()) return;
                }
            }
        }, "smtp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Points the app's mail settings at this server; mails without a recipient go to defaultTo. */
    public void useForApp(String defaultTo) {
        System.setProperty("mslict.smtp.host", host());
        System.setProperty("mslict.smtp.port", String.valueOf(port()));
        System.setProperty("mslict.smtp.from", "app@localhost");
        System.setProperty("mslict.smtp.to", defaultTo);
    }

    private void session(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        out.print("220 localhost stand-in\r\n");
        out.flush();
        StringBuilder to = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.toUpperCase();
            if (cmd.startsWith("RCPT TO:")) {
                to.append(to.length() > 0 ? "," : "").append(line.substring(8).trim());
            }
            if (cmd.startsWith("DATA")) {
                out.print("354 go on\r\n");
                out.flush();
                StringBuilder text = new StringBuilder();
                String subject = "";
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    if (line.startsWith("Subject: ")) subject = line.substring(9);
                    text.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
                }
                synchronized (messages) {
                    messages.add(new String[]{to.toString(), text.toString()});
                }
                System.out.println("smtp <- " + to + " " + subject);
                to.setLength(0);
                out.print("250 kept\r\n");
            } else if (cmd.startsWith("QUIT")) {
                out.print("221 bye\r\n");
                out.flush();
                return;
            } else {
                // Every other command, unknown ones and RSET included, gets "250 ok" in this stub.
                // An SMTP server rejects unknown commands, and RSET clears the recipients gathered
                // so far, which this loop keeps until DATA.
                out.print("250 ok\r\n");
            }
            out.flush();
        }
    }
}
