/*
 * Stand-in: the TLS variant of StandInServer, for a remote service that the app reaches by a host
 * name over https on the scheme's own port (the LMS, at https://<host>:443). It listens on
 * 127.0.0.1 at the given port under a self-signed certificate for its host names, made with the
 * JDK's keytool when it starts; trustingContext() is an SSL context that trusts that certificate,
 * which StandIns makes the JVM's default. Requests reach handle() as StandInServer.Request, as
 * with the plain servers. It writes its own HTTP/1.1 (one exchange per connection), so that header
 * names go out in their usual case ("Content-Length"), as clients that look them up by that name
 * expect.
 */
package com.renrilor.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public abstract class TlsStandInServer extends StandInServer {

    /** How long to wait for the port while another process (another test run) still holds it. */
    private static final long BIND_WAIT_MS = 120_000;
    private static final int MAX_HEADER_BYTES = 64 * 1024;

    private final int mPort;
    private final SSLContext mTrustingContext;
    private final SSLServerSocket mSocket;
    private final ExecutorService mExecutor;

    /** Listens on 127.0.0.1:{@code port} under a certificate for {@code hostNames} and 127.0.0.1. */
    protected TlsStandInServer(int port, String... hostNames) {
        super((Void) null);
        mPort = port;
        try {
            char[] password = randomPassword();
            KeyStore keys = makeKeyStore(hostNames, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            mTrustingContext = SSLContext.getInstance("TLS");
            mTrustingContext.init(null, trustManagers.getTrustManagers(), null);

            mSocket = bind(serverContext, port);
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        });
        mExecutor.execute(this::acceptLoop);
    }

    /** An SSL context whose trust is this server's certificate. */
    public SSLContext trustingContext() {
        return mTrustingContext;
    }

    /** https://127.0.0.1[:port], without a trailing slash. */
    @Override
    public String url() {
        return mPort == 443 ? "https://127.0.0.1" : "https://127.0.0.1:" + mPort;
    }

    @Override
    public void stop() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        mExecutor.shutdownNow();
    }

    private static char[] randomPassword() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder password = new StringBuilder();
        for (byte b : bytes) {
            password.append(String.format(Locale.US, "%02x", b));
        }
        return password.toString().toCharArray();
    }

    /** A new RSA key with a self-signed certificate, made by the JDK's keytool in a scratch file. */
    private static KeyStore makeKeyStore(String[] hostNames, char[] password) throws IOException, java.security.GeneralSecurityException {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File file = new File(dir, "standin.p12");
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : hostNames) {
            names.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + (hostNames.length > 0 ? hostNames[0] : "127.0.0.1"), "-ext", names.toString(),
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(password), "-keypass", new String(password));
        builder.redirectErrorStream(true);
        Process process = builder.start();
        byte[] output = readAll(process.getInputStream());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        file.delete();
        dir.delete();
        return keys;
    }

    private static SSLServerSocket bind(SSLContext context, int port) throws IOException {
        long giveUp = System.currentTimeMillis() + BIND_WAIT_MS;
        while (true) {
            try {
                return (SSLServerSocket) context.getServerSocketFactory()
                        .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                Socket socket = mSocket.accept();
                mExecutor.execute(() -> answer(socket));
            } catch (IOException e) {
                // closed, or one failed handshake: go on while open
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /** Reads one request from the connection, answers it through serve(), and closes it. */
    private void answer(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length != 3) {
                return;
            }
            Headers requestHeaders = new Headers();
            int headerBytes = 0;
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                headerBytes += line.length();
                int colon = line.indexOf(':');
                if (colon > 0 && headerBytes < MAX_HEADER_BYTES) {
                    requestHeaders.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String length = requestHeaders.getFirst("Content-Length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int read = 0, n; read < body.length; read += n) {
                if ((n = in.read(body, read, body.length - read)) < 0) {
                    return;
                }
            }
            Exchange exchange = new Exchange(parts[0], URI.create(parts[1]), parts[2], requestHeaders, body,
                    new BufferedOutputStream(s.getOutputStream()), s);
            serve(exchange);
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent what isn't HTTP
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            if (c == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
            if (line.size() > MAX_HEADER_BYTES) {
                throw new IOException("line too long");
            }
            line.write(c);
        }
        return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** "content-length" → "Content-Length". */
    private static String headerName(String name) {
        StringBuilder out = new StringBuilder(name.length());
        boolean upper = true;
        for (char c : name.toCharArray()) {
            out.append(upper ? Character.toUpperCase(c) : c);
            upper = c == '-';
        }
        return out.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** One request and its answer on a TLS connection, closed after the answer. */
    private final class Exchange extends HttpExchange {
        private final String mMethod;
        private final URI mUri;
        private final String mProtocol;
        private final Headers mRequestHeaders;
        private final Headers mResponseHeaders = new Headers();
        private final Map<String, Object> mAttributes = new HashMap<>();
        private final Socket mConnection;
        private InputStream mIn;
        private OutputStream mOut;
        private int mStatus = -1;

        Exchange(String method, URI uri, String protocol, Headers requestHeaders, byte[] body,
                 OutputStream out, Socket connection) {
            mMethod = method;
            mUri = uri;
            mProtocol = protocol;
            mRequestHeaders = requestHeaders;
            mIn = new ByteArrayInputStream(body);
            mOut = out;
            mConnection = connection;
        }

        @Override public Headers getRequestHeaders() { return mRequestHeaders; }
        @Override public Headers getResponseHeaders() { return mResponseHeaders; }
        @Override public URI getRequestURI() { return mUri; }
        @Override public String getRequestMethod() { return mMethod; }
        /**
         * Here the JDK's own exchanges return the context that the request was routed to; this one
         * has no context and gives null.
         */
        @Override public HttpContext getHttpContext() { return null; }
        @Override public InputStream getRequestBody() { return mIn; }
        @Override public int getResponseCode() { return mStatus; }
        @Override public String getProtocol() { return mProtocol; }
        @Override public HttpPrincipal getPrincipal() { return null; }
        @Override public Object getAttribute(String name) { return mAttributes.get(name); }
        @Override public void setAttribute(String name, Object value) { mAttributes.put(name, value); }

        @Override public InetSocketAddress getRemoteAddress() {
            return (InetSocketAddress) mConnection.getRemoteSocketAddress();
        }

        @Override public InetSocketAddress getLocalAddress() {
            return (InetSocketAddress) mConnection.getLocalSocketAddress();
        }

        @Override public void setStreams(InputStream in, OutputStream out) {
            if (in != null) {
                mIn = in;
            }
            if (out != null) {
                mOut = out;
            }
        }

        /**
         * As HttpExchange: {@code length} -1 for no body, 0 for a body of unknown length (sent until
         * the connection closes), else the body's length. A HEAD answer keeps the Content-Length
         * that the handler set.
         */
        @Override
        public void sendResponseHeaders(int status, long length) throws IOException {
            if (mStatus >= 0) {
                throw new IOException("headers already sent");
            }
            mStatus = status;
            boolean head = "HEAD".equals(mMethod);
            if (!head) {
                // A length of 0 adds no Content-Length and no Transfer-Encoding, so the body goes
                // out unframed and ends only when the connection closes. The JDK's server instead
                // sends such a body in chunks with Transfer-Encoding: chunked.
                if (length > 0) {
                    mResponseHeaders.set("Content-Length", Long.toString(length));
                } else if (length < 0) {
                    mResponseHeaders.set("Content-Length", "0");
                }
            }
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            mResponseHeaders.set("Date", date.format(new Date()));
            mResponseHeaders.set("Connection", "close");

            StringBuilder text = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            for (Map.Entry<String, List<String>> header : mResponseHeaders.entrySet()) {
                for (String value : header.getValue()) {
                    text.append(headerName(header.getKey())).append(": ").append(value).append("\r\n");
                }
            }
            text.append("\r\n");
            mOut.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (head || length < 0) {
                mOut.flush();
                mOut = new FilterOutputStream(mOut) {
                    @Override public void write(int b) {
                        // no body goes with this answer
                    }
                };
            }
        }

        @Override
        public OutputStream getResponseBody() {
            // StandInServer.Request closes the body stream after writing it: only flush then.
            return new FilterOutputStream(mOut) {
                @Override public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override public void close() throws IOException {
                    out.flush();
                }
            };
        }

        @Override
        public void close() {
            try {
                if (mStatus < 0) {
                    sendResponseHeaders(500, -1);
                }
                mOut.flush();
            } catch (IOException e) {
                // the client went away
            }
        }
    }
}
