/*
 * Single-method callback that is handed a Message object.
 */
package app.socket;

import com.cyrarix.sdk.core.message.Message;

public interface MessageListener {
    void onMessage(Message message);
}
