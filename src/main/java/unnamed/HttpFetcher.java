/*
 * Runs one HTTP request for a RequestTask through a gateway proxy. fetch resets the retry state
 * and calls fetchInternal. fetchInternal builds the URL, opens the connection with openConnection,
 * writes the body with writeRequest, follows one redirect and retries once on a text reply, then
 * reads the body with readResponse. readResponse either returns the whole body in a static buffer
 * or, when the payload starts with a known header, streams chunks into the task through
 * readChunks. The connection and its streams are instance fields, closed under a lock both when
 * each attempt ends and by closeConnection, while the buffer, counters, length and charset are
 * static and shared by every instance.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
    /**
     * The number of workers handed to the WorkerPool that connect builds.
     */
    public static int workerCount = 1;
    public WorkerPool workers = null;
    public HttpConnection httpConnection = null;
    public OutputStream outStream = null;
    public InputStream inStream = null;
    /**
     * Guards the closing of the connection and both streams, so closeConnection from another
     * thread and the end of a fetch never close the same objects at once.
     */
    private Object lock = new Object();
    /**
     * When false, a request body is sent behind a 4-byte length prefix, and a response is expected
     * to start with the same kind of prefix.
     */
    public static boolean rawMode = true;
    // gateway proxy host:port; the JAD attribute Proxy-Address replaces it (DeviceInfo.configureServer)
    public static String proxy = "10.0.0.172:80";
    /**
     * The length of the latest response as reported by getLength. readResponse reads it, so it
     * must be set before that call.
     */
    public static long contentLength = 0L;
    /**
     * Allows the single retry on a text reply. fetch sets it and the retry clears it.
     */
    private boolean firstAttempt = true;
    /**
     * True when the latest reply's Content-Type contains "text".
     */
    public boolean textContent = false;
    /**
     * The charset of the latest text reply. It is cleared at the start of each attempt.
     */
    public static String encoding = "";
    /**
     * Reused by every readResponse call and returned as is. The array can be longer than the
     * reply, and the next fetch overwrites it.
     */
    private static byte[] buffer = new byte[8192];
    private static int bytesRead = 0;
    private static int readCount = 0;
    /**
     * The three accepted values for the first four payload bytes. A match sends the reply to
     * readChunks.
     */
    private static int magicA = 983276845;
    private static int magicB = 983276846;
    private static int magicC = 983276847;

    /**
     * Fails only if building the WorkerPool throws.
     */
    public final boolean connect() {
        try {
            this.workers = new WorkerPool(workerCount);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets the retry flag and the text flag, so each call gets a fresh single retry.
     */
    public final byte[] fetch(byte[] body, int workerId, RequestTask task) {
        this.firstAttempt = true;
        this.textContent = false;
        return this.fetchInternal(body, workerId, task);
    }

    private byte[] fetchInternal(byte[] body, int workerId, RequestTask task) {
        // The charset is cleared even on the retry, so a failed second attempt leaves no stale
        // value behind.
        encoding = "";
        if (task.cancelled) {
            return null;
        } else {
            // The port comes from RequestManager.defaultPort unless the task gives one other than
            // -1.
            int port = RequestManager.defaultPort;
            if (task.port != -1) {
                port = task.port;
            }

            // 9999999 means the name already holds the full URL
            String url = port == 9999999 ? task.url : new StringBuffer().append("http://").append(task.url).append(":").append(port).toString();
            int bodyless = 0;
            this.httpConnection = null;
            this.outStream = null;
            this.inStream = null;

            byte[] result;
            try {
                url = url.trim();
                int bodyLength = 0;
                if (body != null) {
                    bodyLength = body.length;
                }

                // A null body, or one of at most one byte, counts as bodyless. Such a request is
                // never retried on a text reply.
                if (bodyLength <= 1) {
                    bodyless = 1;
                }

                if (this.httpConnection == null) {
                    this.httpConnection = openConnection(url.trim(), bodyLength);
                    this.outStream = this.httpConnection.openOutputStream();
                }

                result = null;
                // If the write fails the result is null, and the finally block still closes
                // everything.
                if (!writeRequest(this.outStream, body, task)) {
                    return null;
                }

                int responseCode = this.httpConnection.getResponseCode();
                this.inStream = this.httpConnection.openInputStream();
                String header;
                // Only one redirect is followed. The Location URL is opened directly, without the
                // proxy or any request headers, and a second redirect code ends at the non-200
                // check below.
                if (responseCode == 301 || responseCode == 302) {
                    header = this.httpConnection.getHeaderField("location");
                    if (this.outStream != null) {
                        this.outStream.close();
                        this.outStream = null;
                    }

                    if (this.inStream != null) {
                        this.inStream.close();
                        this.inStream = null;
                    }

                    if (this.httpConnection != null) {
                        this.httpConnection.close();
                        this.httpConnection = null;
                    }

                    this.httpConnection = (HttpConnection)Connector.open(header, 3, true);
                    this.inStream = this.httpConnection.openInputStream();
                    responseCode = this.httpConnection.getResponseCode();
                }

                // Any final status other than 200 gives null.
                if (responseCode != 200) {
                    return null;
                }

                header = this.httpConnection.getHeaderField("Content-Type");
                if (header != null && header.indexOf("text") >= 0) {
                    this.textContent = true;
                    // a text reply to a request with a body is retried once
                    if (bodyless == 0 && this.firstAttempt) {
                        // Everything is closed before the recursive call, so the retry opens a
                        // fresh connection. With firstAttempt now false, a second text reply is
                        // read normally and keeps textContent true.
                        this.textContent = false;
                        this.firstAttempt = false;
                        if (this.outStream != null) {
                            this.outStream.close();
                            this.outStream = null;
                        }

                        if (this.inStream != null) {
                            this.inStream.close();
                            this.inStream = null;
                        }

                        if (this.httpConnection != null) {
                            this.httpConnection.close();
                            this.httpConnection = null;
                        }

                        return this.fetchInternal(body, workerId, task);
                    }
                }

                // An unknown length is reported as -1, so it fails this check and the method falls
                // through to return null.
                contentLength = this.httpConnection.getLength();
                if (contentLength > 0L) {
                    result = readResponse(this.inStream, task);
                    // Text replies are cut to the reported length because the shared buffer can be
                    // longer. For example, a 300-byte reply read into an 8192-byte buffer comes
                    // back as a 300-byte copy. Other replies come back as the full buffer.
                    if (this.textContent && result != null) {
                        encoding = getCharset(this.httpConnection);
                        if (contentLength < result.length) {
                            byte[] trimmed = new byte[(int)contentLength];
                            System.arraycopy(result, 0, trimmed, 0, (int)contentLength);
                            result = trimmed;
                        }
                    }

                    return result;
                }
            } catch (Exception e) {
                // Any exception, including from openConnection, marks the request manager idle and
                // gives null.
                RequestManager.setIdle();
                return null;
            } finally {
                // This runs on every exit path. After a retry, the inner call's finally has
                // already cleared the fields, so this outer one finds them null.
                try {
                    synchronized(this.lock) {
                        if (this.httpConnection != null) {
                            this.httpConnection.close();
                            this.httpConnection = null;
                        }

                        if (this.outStream != null) {
                            this.outStream.close();
                            this.outStream = null;
                        }

                        if (this.inStream != null) {
                            this.inStream.close();
                            this.inStream = null;
                        }
                    }
                } catch (Exception e) {
                    ;
                }

            }

            return null;
        }
    }

    private static HttpConnection openConnection(String url, int bodyLength) throws Exception {
        int hostStart = url.indexOf("//") + 2;
        String scheme = url.substring(0, hostStart);
        int pathStart = url.indexOf("/", hostStart);
        String host = url.substring(hostStart, pathStart);
        String path = url.substring(pathStart + 1);
        // requests go through the gateway proxy, the real host is sent in X-Online-Host
        String proxyUrl = new StringBuffer().append(scheme).append(proxy).append("/").append(path).toString();
        HttpConnection connection = (HttpConnection)Connector.open(proxyUrl, 3, true);
        connection.setRequestProperty("X-Online-Host", host);
        connection.setRequestProperty("x-up-Calling-Line-ID", "13900000000");
        connection.setRequestProperty("User-Agent", "Map@Handset/1.0 Windows Mobile Pocket PC");
        // Bodies shorter than 5 bytes are sent as GET. Longer ones are sent as POST with
        // Content-Length set to the body length.
        if (bodyLength < 5) {
            connection.setRequestProperty("Via", "HTTP/1.1");
            connection.setRequestMethod("GET");
        } else {
            connection.setRequestProperty("Content-Length", new StringBuffer().append("").append(bodyLength).toString());
            connection.setRequestProperty("Via", "HTTP/1.1");
            connection.setRequestMethod("POST");
        }

        connection.setRequestProperty("Accept", "image/jpeg,*/*");
        connection.setRequestProperty("Connection", "close");
        return connection;
    }

    private static boolean writeRequest(OutputStream out, byte[] body, RequestTask task) {
        try {
            // Progress stage 2 at 0 marks the start of sending.
            if (task != null && task.callback != null && !task.cancelled) {
                task.callback.onProgress(2, 0);
            }

            // A null or one-byte body writes nothing and counts as success.
            if (body == null || body.length <= 1) {
                return true;
            }

            int length = body.length;
            if (!rawMode) {
                // little-endian length prefix with a marker in the top byte
                int prefix = 16777216 | length;

                for(int index = 0; index < 4; ++index) {
                    // For example, a 300-byte body gives the prefix 0x0100012C, written as the
                    // bytes 2C 01 00 01.
                    out.write(prefix & 255);
                    prefix >>= 8;
                }
            }

            out.write(body);
            // Only the framed form flushes explicitly.
            if (!rawMode) {
                out.flush();
            }

            return true;
        } catch (Exception e) {
            // Any write failure is reported as false instead of thrown.
            return false;
        }
    }

    private static byte[] readResponse(InputStream in, RequestTask task) {
        try {
            // Depends on contentLength, which fetchInternal set from this same connection.
            if (contentLength <= 0L) {
                return null;
            } else {
                int total = 0;
                byte[] header = new byte[4];
                int count;
                if (!rawMode) {
                    for(int index = 0; index < 4; ++index) {
                        int value;
                        if ((value = in.read()) == -1) {
                            return null;
                        }

                        // Rebuilds the little-endian length written by writeRequest; the top byte
                        // is its marker, not part of the length.
                        total += value << index * 8;
                    }
                    // Masking keeps the low 24 bits. For example, 2C 01 00 01 gives 300.
                    total &= 16777215;
                } else {
                    // In raw mode the whole reported content length is the payload.
                    total = (int)contentLength;
                }

                // For payloads of more than 4 bytes, the first four are consumed and checked for a
                // known header. A match hands the rest, total - 4 bytes, to readChunks.
                if (total > 4) {
                    for(int got = 0; got < 4; got += count) {
                        if (null == in) {
                            return null;
                        }

                        count = in.read(header, got, 4 - got);
                        if (-1 == count) {
                            return null;
                        }
                    }

                    if (isValidHeader(header)) {
                        return readChunks(in, task, total - 4);
                    }
                }

                int size;
                // The buffer grows to exactly total when it is too small. It shrinks to the larger
                // of total and 8192 when it is over 8192 bytes and more than twice total. For
                // example, a 40000-byte buffer and a total of 10000 give a new 10000-byte buffer,
                // while an 8192-byte buffer and a total of 3000 is kept.
                if (buffer.length < total) {
                    buffer = null;
                    size = total;
                    buffer = new byte[size];
                } else if (buffer.length > 8192 && buffer.length / 2 > total) {
                    size = total > 8192 ? total : 8192;
                    buffer = null;
                    buffer = new byte[size];
                }

                bytesRead = 0;
                readCount = 0;
                // The four bytes consumed by the header check are put back at the start, so
                // reading resumes at offset 4. For 4 bytes or fewer no check was made, so reading
                // starts at 0.
                if (total > 4) {
                    bytesRead = 4;

                    for(int index = 0; index < 4; ++index) {
                        buffer[index] = header[index];
                    }
                }

                while(bytesRead < total) {
                    // Cancellation is checked before every read, so a cancelled task stops
                    // mid-body with null.
                    if (task.cancelled) {
                        return null;
                    }

                    if (task != null && task.callback != null && !task.cancelled) {
                        // Progress stage 3 reports the percentage received so far.
                        int percent = bytesRead * 100 / total;
                        task.callback.onProgress(3, percent);
                    }

                    if (in == null) {
                        return null;
                    }

                    count = in.read(buffer, bytesRead, total - bytesRead);
                    if (-1 == count) {
                        return null;
                    }

                    bytesRead += count;
                    ++readCount;
                    // The one-millisecond sleep lets other threads run between reads.
                    Thread.sleep(1L);
                }

                if (task != null && task.callback != null && !task.cancelled) {
                    task.callback.onProgress(3, 100);
                }

                // The shared buffer itself is returned. Bytes past total are left over from
                // earlier replies.
                return buffer;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isValidHeader(byte[] header) {
        int magic = 0;
        // Reads the first four bytes with FixedMath.readInt32 and accepts any of the three stored
        // values.
        if ((magic = FixedMath.readInt32(header, 0)) != magicA && magic != magicB && magic != magicC) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Repeats reads until length bytes arrive, returning length, or returns -1 as soon as the
     * stream ends.
     */
    private static int readFully(InputStream in, byte[] target, int offset, int length) throws Exception {
        int total;
        for(total = 0; total < length; ) {
            int count = in.read(target, total + offset, length - total);
            if (count == -1) {
                return -1;
            }

            total += count;
        }

        return length;
    }

    /**
     * The chunked payload holds a 4-byte size and a key of that size, then (4-byte size, chunk)
     * pairs until total bytes are used. Each chunk goes to task.deliverRaw with the same key, and
     * a final deliverRaw(null, null, true) marks the end. The method always returns null, since
     * the data reaches the caller only through the task. The static bytesRead counter is shared
     * with readResponse, and both reset it.
     */
    private static byte[] readChunks(InputStream in, RequestTask task, int total) {
        byte[] sizeBytes = new byte[4];
        bytesRead = 0;

        try {
            if (readFully(in, sizeBytes, 0, 4) == -1) {
                return null;
            }

            bytesRead += 4;
            int size = FixedMath.readInt32(sizeBytes, 0);
            // A key size of zero or less ends the reply at 100% progress without any deliverRaw
            // call.
            if (size <= 0) {
                if (task != null && task.callback != null && !task.cancelled) {
                    task.callback.onProgress(3, 100);
                }

                return null;
            }

            // The key and every chunk are limited to 500000 bytes, and a larger size abandons the
            // reply.
            if (size > 500000) {
                return null;
            }

            byte[] key = new byte[size];
            // The key is read in full, however many read calls it takes.
            if (readFully(in, key, 0, size) == -1) {
                return null;
            }

            bytesRead += size;

            while(bytesRead < total) {
                if (readFully(in, sizeBytes, 0, 4) == -1) {
                    return null;
                }

                size = FixedMath.readInt32(sizeBytes, 0);
                if (size > 500000) {
                    return null;
                }

                bytesRead += 4;
                byte[] chunk = new byte[size];
                // Cancellation is checked once per chunk, after its size is read.
                if (task.cancelled) {
                    return null;
                }

                if (task != null && task.callback != null && !task.cancelled) {
                    int percent = bytesRead * 100 / total;
                    task.callback.onProgress(3, percent);
                }

                if (readFully(in, chunk, 0, size) == -1) {
                    return null;
                }

                bytesRead += size;
                task.deliverRaw(key, chunk, false);
            }

            // The end marker is delivered only when the task has a callback and is not cancelled.
            if (task != null && task.callback != null && !task.cancelled) {
                task.deliverRaw(null, null, true);
                task.callback.onProgress(3, 100);
            }

            return null;
        } catch (Exception e) {
            // Errors are printed and the reply is abandoned. Chunks already delivered stay
            // delivered.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets another thread abort a fetch in progress by closing its connection and streams. Any
     * exception while closing is ignored.
     */
    public final void closeConnection() {
        try {
            synchronized(this.lock) {
                if (this.httpConnection != null) {
                    this.httpConnection.close();
                    this.httpConnection = null;
                }

                if (this.outStream != null) {
                    this.outStream.close();
                    this.outStream = null;
                }

                if (this.inStream != null) {
                    this.inStream.close();
                    this.inStream = null;
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    private static String getCharset(HttpConnection connection) {
        // With no connection the fallback is "ISO8859-1". The header lookup then fails and is
        // ignored, so the result is "iso8859-1".
        String fallback = null == connection ? "ISO8859-1" : connection.getEncoding();
        String contentType = null;

        try {
            contentType = connection.getHeaderField("Content-Type");
        } catch (Exception e) {
            ;
        }

        // When the header names a charset, only its lowercased name is returned: "text/html;
        // charset=UTF-8" gives "utf-8".
        int at;
        if (null != contentType && (at = (contentType = contentType.toLowerCase()).indexOf("charset")) != -1) {
            return contentType.substring(contentType.indexOf('=', at) + 1).trim();
        } else {
            // Without a charset in Content-Type, the connection's own encoding is returned
            // lowercased, or null if it has none.
            return fallback != null ? fallback.toLowerCase() : null;
        }
    }
}
