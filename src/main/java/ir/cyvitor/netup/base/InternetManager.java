/*
 * Static helpers with no state. addQueryParams and buildBody produce request text in UTF-8,
 * readBody drains a response into a string, and statusOf turns a thrown exception into a
 * ConnectionStatus. StringRequest uses all four, and DownloadRequest uses the timeouts and
 * statusOf.
 */
package ir.cyvitor.netup.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * HTTP helpers shared by the requests: query strings, bodies, reading answers, mapping failures.
 */
public class InternetManager {

    public enum Methods {
        /**
         * StringRequest passes the constant's name as the HTTP method, so each name must be a
         * valid HTTP verb.
         */
        GET, POST
    }

    public static final String ENCODING = "UTF-8";
    /**
     * Milliseconds, as HttpURLConnection expects: 15 s to connect and 30 s per read.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;

    /**
     * Appends the params to the url as a URL-encoded query string.
     */
    public static String addQueryParams(String url, ArrayList<Pair<String, String>> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty())
            return url;
        StringBuilder builder = new StringBuilder(url);
        // For example, "a?x=1" with [("b","c d")] gives "a?x=1&b=c+d", because URLEncoder encodes
        // a space as +.
        builder.append(url.contains("?") ? "&" : "?");
        for (int i = 0; i < params.size(); i++) {
            Pair<String, String> param = params.get(i);
            if (i > 0)
                builder.append("&");
            builder.append(URLEncoder.encode(param.getFirst(), ENCODING)).append("=");
            // A null value gives "name=" with nothing after it.
            if (param.getSecond() != null)
                builder.append(URLEncoder.encode(param.getSecond(), ENCODING));
        }
        return builder.toString();
    }

    /**
     * Joins the params with "&"; see PostParam for how each is written.
     */
    public static String buildBody(ArrayList<PostParam> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            PostParam param = params.get(i);
            if (i > 0)
                builder.append("&");
            // Each param encodes itself, so how values are escaped is decided by PostParam.
            String encoded = param.getEncodedContent(ENCODING);
            // A param with a null or empty name contributes only its encoded content, with no
            // "name=" prefix.
            if (param.getName() == null || param.getName().equals(""))
                builder.append(encoded);
            else
                builder.append(param.getName()).append("=").append(encoded);
        }
        return builder.toString();
    }

    /**
     * Reads the body of the answer; for HTTP codes of 400 and more that is the error stream.
     */
    public static String readBody(HttpURLConnection connection) throws IOException {
        // HttpURLConnection keeps the response code once read, so asking again after the caller
        // did sends nothing new.
        InputStream inputStream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // getErrorStream can be null when the server sent no body, and that case gives an empty
        // string.
        if (inputStream == null)
            return "";
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, n);
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two reads stays intact.
            return outputStream.toString(ENCODING);
        } finally {
            inputStream.close();
        }
    }

    public static ConnectionStatus statusOf(Exception exception) {
        if (exception instanceof SocketTimeoutException)
            return ConnectionStatus.TIMEOUT;
        // UnknownHostException, ConnectException and NoRouteToHostException give NO_INTERNET. Any
        // other exception, including an IOException from a failed rename, gives FAILED.
        if (exception instanceof UnknownHostException || exception instanceof ConnectException
                || exception instanceof NoRouteToHostException)
            return ConnectionStatus.NO_INTERNET;
        return ConnectionStatus.FAILED;
    }
}
