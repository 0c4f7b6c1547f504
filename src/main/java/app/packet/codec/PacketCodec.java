/*
 * Two-way conversion between messages and packets. An implementation can wrap another codec to add
 * a step such as compression or encryption.
 */
package app.packet.codec;

import app.packet.Packet;
import app.packet.PacketException;
import com.cyrarix.sdk.core.message.Message;

public interface PacketCodec {

    Message decode(Packet packet) throws PacketException;

    Packet encode(Message data) throws PacketException;
}
