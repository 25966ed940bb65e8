/*
 * Stand-in for the Espressif provisioning library: the transport over the device's soft AP. Each
 * message is an HTTP POST of its bytes to http://<host>/<path>, sent one at a time on a worker
 * thread that also calls the listener. The host is the one given, unless the setting (system
 * property) esp.softap.host names another, as runs and tests do to reach the device stand-in.
 */
package com.espressif.provision.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoftAPTransport implements Transport {
    private final String hostPort;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public SoftAPTransport(String hostPort) {
        this.hostPort = hostPort;
    }

    @Override
    public void sendConfigData(final String path, final byte[] data, final ResponseListener listener) {
        worker.execute(() -> {
            byte[] answer;
            try {
                answer = post(path, data);
            } catch (Exception e) {
                listener.onFailure(e);
                return;
            }
            listener.onSuccess(answer);
        });
    }

    private byte[] post(String path, byte[] data) throws IOException {
        String host = System.getProperty("esp.softap.host", hostPort);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/" + path).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Accept", "text/plain");
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    @Override
    public void stopTask() {
        worker.shutdownNow();
    }
}
