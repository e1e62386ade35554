package ir.cyvitor.netup.base;

/**
 * How a request ended on the transport level.
 */
public enum ConnectionStatus {
    /**
     * A response with an HTTP code below 400 was read.
     */
    SUCCESSFUL,
    /**
     * The host could not be resolved or reached.
     */
    NO_INTERNET,
    /**
     * Connecting or reading took too long.
     */
    TIMEOUT,
    /**
     * The server answered with an HTTP code of 400 or more.
     */
    SERVER_ERROR,
    /**
     * Any other failure, e.g. a malformed URL or a broken connection.
     */
    FAILED
}
