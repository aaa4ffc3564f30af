/*
 * Serves files from a directory over minimal HTTP/1.0 on a local port, one connection at a time.
 * start sets the running flag and runs the accept loop on a new thread. stop clears the flag and
 * closes the published server socket, which makes the blocked accept throw and ends the loop. For
 * each connection, handle parses the GET path and loadContent resolves it against mAssetPath,
 * refusing paths that resolve outside it. The bytes go out with a type chosen from the extension,
 * and any failure gets a bare 500 response.
 */
package com.bradaza.cywjavalib;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SimpleWebServer implements Runnable {

    private static final String TAG = "SimpleWebServer";

    private final int mPort;
    private final String mAssetPath;
    /**
     * volatile because stop runs on a caller's thread while run, on the server thread, writes and
     * reads these.
     */
    private volatile ServerSocket mServerSocket;
    private volatile boolean mIsRunning;

    public SimpleWebServer(int port, final String assetPath) {
        mPort = port;
        mAssetPath = assetPath;
    }

    public void start() {
        // Set before the thread starts, so the loop condition is already true when run reaches it.
        mIsRunning = true;
        new Thread(this).start();
    }

    public void stop() {
        try {
            mIsRunning = false;
            if (null != mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    @Override
    public void run() {
        // The socket is closed when the loop ends, also when stop() came before it was bound.
        try (ServerSocket serverSocket = new ServerSocket(mPort)) {
            // Published so that stop can close it from another thread.
            mServerSocket = serverSocket;
            while (mIsRunning) {
                Socket socket = serverSocket.accept();
                // An I/O error on one connection, such as a client hanging up, ends only that one.
                try {
                    handle(socket);
                } catch (IOException e) {
                    Log.e(TAG, "Request error.", e);
                } finally {
                    socket.close();
                }
                // Pauses 100 ms after each connection, so the server handles at most about ten
                // requests per second. An interrupt during this sleep ends the loop.
                Thread.sleep(100, 0);
            }
        } catch (SocketException e) {
            // The server was stopped; ignore.
        } catch (IOException e) {
            Log.e(TAG, "Web server error.", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = null;
        PrintStream output = null;
        try {
            String route = null;

            // Read HTTP headers and parse out the route.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Reads header lines until the blank line that ends the headers, or until end of
            // stream, where readLine returns null. Example: "GET /css/app.css?v=2 HTTP/1.1" gives
            // start 5, end at the space before HTTP, and route "css/app.css?v=2". Non-GET requests
            // leave route null.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                if (line.startsWith("GET /")) {
                    int start = line.indexOf('/') + 1;
                    int end = line.indexOf(' ', start);
                    // A request line with no protocol version ends with the path.
                    route = line.substring(start, end == -1 ? line.length() : end);
                    break;
                }
            }
            // Strips the query string, so "css/app.css?v=2" becomes "css/app.css".
            int num = route == null ? -1 : route.indexOf("?");
            if (num != -1) {
                route = route.substring(0, num);
            }
            // Output stream that we send the response to
            output = new PrintStream(socket.getOutputStream());

            // Prepare the content to send.
            if (null == route) {
                writeServerError(output);
                return;
            }
            // A missing file and a path outside the asset root both come back as null and are
            // answered with 500, not 404.
            byte[] bytes = loadContent(route);
            if (null == bytes) {
                writeServerError(output);
                return;
            }

            // Send out the content.
            output.println("HTTP/1.0 200 OK");
            output.println("Content-Type: " + detectMimeType(route));
            output.println("Content-Length: " + bytes.length);
            // The empty line ends the headers, and the raw file bytes follow as the body.
            output.println();
            output.write(bytes);
            output.flush();
        } finally {
            if (null != output) {
                output.close();
            }
            if (null != reader) {
                reader.close();
            }
        }
    }

    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.flush();
    }

    private byte[] loadContent(final String fileName) throws IOException {

        InputStream inputStream = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();


            Log.e(TAG, "fileName " + fileName);
            // The route is joined to mAssetPath by plain concatenation, so mAssetPath normally
            // ends with a separator. Canonicalizing resolves "..", so a route such as "../x" turns
            // into a path that the check below can reject.
            File file = new File(mAssetPath + fileName).getCanonicalFile();
            if (!isInsideAssetPath(file)) {
                Log.e(TAG, "File outside asset path: " + fileName);
                return null;
            }
            inputStream = new FileInputStream(file);
            // Reads in 1 KB chunks until read returns -1. The whole file is held in memory because
            // Content-Length needs its size before the body is sent.
            byte[] buffer = new byte[1024];
            int size;
            while (-1 != (size = inputStream.read(buffer))) {
                output.write(buffer, 0, size);
            }

            // Send the output as a flattened array of bytes.
            output.flush();
            byte[] result = output.toByteArray();
            inputStream.close();
            return result;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException .", e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return null;
    }

    /**
     * Picks the directory a request must stay inside: the working directory for an empty asset
     * path, the path itself when it ends in a separator, and otherwise its parent, so a prefix
     * such as "/sdcard/www/site_" is bounded by "/sdcard/www". A trailing separator is appended so
     * that "/sdcard/www" does not also admit "/sdcard/wwwx". The base is canonicalized because the
     * file path already is, so both compare in the same form.
     */
    private boolean isInsideAssetPath(File file) throws IOException {
        File base;
        if (mAssetPath.isEmpty()) {
            base = new File(".");
        } else if (mAssetPath.endsWith("/") || mAssetPath.endsWith(File.separator)) {
            base = new File(mAssetPath);
        } else {
            base = new File(mAssetPath).getAbsoluteFile().getParentFile();
            if (base == null) {
                base = new File(mAssetPath).getAbsoluteFile();
            }
        }
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getPath().startsWith(basePath);
    }

    /**
     * Only three extensions get a specific type, and every other name is served as
     * application/octet-stream. An empty name returns null.
     */
    private String detectMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else if (fileName.endsWith(".html")) {
            return "text/html";
        } else if (fileName.endsWith(".js")) {
            return "application/javascript";
        } else if (fileName.endsWith(".css")) {
            return "text/css";
        } else {
            return "application/octet-stream";
        }
    }
}
