/*
 * Implementations receive the parameter name and the charset name along with the content, and
 * return the exact text to write.
 */
package ir.cyvitor.netup.base;

/**
 * Turns the content of one post parameter into the text written to the request body.
 */
public interface ContentEncoder {
    String encodeContent(String paramName, String encoding, String content);
}
