/*
 * Turns one piece of a request body into text. getEncodedContent gives the content to the param's
 * ContentEncoder when one was passed to the constructor, and otherwise URL-encodes it in the
 * requested charset, so the caller picks the encoding for each param.
 */
package ir.cyvitor.netup.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One part of a request body. A param with an empty name is written as its encoded content
 * alone, so a single such param sends a raw body (ApiRequest sends its JSON this way); a named
 * param is written as name=content.
 */
public class PostParam {

    private String name;
    private String content;
    private ContentEncoder encoder;

    public PostParam(String name, String content, ContentEncoder encoder) {
        this.name = name;
        this.content = content;
        this.encoder = encoder;
    }

    public String getName() {
        return name;
    }

    /**
     * Without an encoder the content is URL-encoded.
     */
    public String getEncodedContent(String encoding) throws UnsupportedEncodingException {
        // The encoder receives the name, the charset and the raw content, and its result is used
        // as is, with no URL-encoding on top.
        if (encoder != null)
            return encoder.encodeContent(name, encoding, content);
        // Null content gives an empty string; an unknown charset name makes URLEncoder throw
        // UnsupportedEncodingException.
        return content == null ? "" : URLEncoder.encode(content, encoding);
    }
}
