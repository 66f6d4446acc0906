/**
 * Stand-in for the web backends (gallery API, cross-promo backend, file storage): a small local
 * HTTP/1.1 server on a plain socket, one request a connection. A GET answers with the file
 * root/&lt;host&gt;/&lt;path&gt; (404 when there is none); a PUT or POST stores the body there and
 * answers 200 with an ETag of the body's MD5. The host comes from the absolute request URI (a
 * proxied request) or the Host header, without its port. useAsHttpProxy() makes it the JVM's HTTP
 * proxy, so requests to the code's http://*.example hosts arrive here. A chunked body, and the
 * S3 client's signed "aws-chunked" body, is stored as its data alone.
 */
package localbackend;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalBackend {

    private final File root;
    private ServerSocket server;

    public LocalBackend(File root) {
        this.root = root;
    }

    /**
     * Binds 127.0.0.1 on a free port and returns the port.
     */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "LocalBackend");
        acceptor.setDaemon(true);
        acceptor.start();
        return port();
    }

    public void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("US-ASCII"));
                out.flush();
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                body = unchunk(in);
            } else {
                String length = headers.get("content-length");
                body = new byte[length == null ? 0 : Integer.parseInt(length)];
                in.readFully(body);
            }
            String sha = headers.get("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(new DataInputStream(new ByteArrayInputStream(body)));
            }
            answer(request[0], URI.create(request[1]), headers.get("host"), body, out);
        } catch (Exception e) {
            System.err.println("LocalBackend: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(String method, URI uri, String hostHeader, byte[] body, OutputStream out) throws IOException {
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(hostHeader).replaceFirst(":\\d+$", "");
        }
        File file = new File(new File(root, host), uri.getPath());
        if (method.equals("PUT") || method.equals("POST")) {
            file.getParentFile().mkdirs();
            OutputStream stored = new FileOutputStream(file);
            stored.write(body);
            stored.close();
            respond(out, "200 OK", "ETag: \"" + md5(body) + "\"\r\n", new byte[0]);
        } else if (method.equals("GET") && file.isFile()) {
            respond(out, "200 OK", null, read(new FileInputStream(file)));
        } else {
            respond(out, "404 Not Found", null, new byte[0]);
        }
    }

    private static void respond(OutputStream out, String status, String extraHeaders, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\n"
                + (extraHeaders == null ? "" : extraHeaders) + "Connection: close\r\n\r\n";
        out.write(head.getBytes("US-ASCII"));
        out.write(body);
        out.flush();
    }

    /**
     * Reads a body of chunks, each "size-in-hex[;extensions]CRLF data CRLF", up to the chunk of
     * size 0 and the trailer's blank line.
     */
    private static byte[] unchunk(DataInputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = line(in);
            int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
            if (size == 0) {
                while (!line(in).isEmpty()) {
                    // trailer headers are dropped
                }
                return data.toByteArray();
            }
            byte[] chunk = new byte[size];
            in.readFully(chunk);
            data.write(chunk);
            line(in);
        }
    }

    /**
     * One CRLF-ended line; "" at the end of the stream.
     */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString("US-ASCII");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
