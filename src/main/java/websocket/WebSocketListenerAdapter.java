package websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Every callback is an empty no-op by default, so a subclass overrides only the events it needs.
 * There are two onMessage overloads: one for text frames and one for binary frames.
 */
public abstract class WebSocketListenerAdapter {

    /**
     * Invoked when a web socket has been accepted by the remote peer and may begin transmitting
     * messages.
     */
    public void onOpen(WebSocket webSocket, Response response) {

    }

    public void onClosed(WebSocket webSocket, int code, String reason) {

    }

    public void onClosing(WebSocket webSocket, int code, String reason) {

    }

    /** Invoked when a web socket has been closed due to an error reading from or writing to the network. Both outgoing and incoming messages may have been lost. No further calls to this listener will be made. */
    public void onFailure(WebSocket webSocket, Throwable t, Response response){

    }

    /**
     * Invoked when a text (type `0x1`) message has been received.
     *
     * @param text text message
     */

    public void onMessage(WebSocket webSocket, String text) {

    }

    /**
     * Invoked when a binary (type `0x2`) message has been received.
     *
     * @param bytes binary message
     */

    public void onMessage(WebSocket webSocket, ByteString bytes) {

    }

}
