package app.packet;

import java.io.IOException;

import app.sdk.util.logging.Logger;
import l.a.a.b;
import l.a.a.h_2;
import l.a.a.n;

public final class PacketSerializer {

    public Packet deserialize(byte[] data) {
        n unpacker = h_2.a(data);

        try {
            int type = unpacker.s();
            int extrasSize = unpacker.i();
            int[] extras = new int[extrasSize];

            for (int i = 0; i < extrasSize; i++) {
                extras[i] = unpacker.s();
            }

            byte compression = unpacker.p();
            long timestamp = unpacker.t();
            byte[] body = unpacker.a(unpacker.n());

            return new Packet(type, timestamp, compression, body, extras);
        } catch (IOException exception) {
            return null;
        } finally {
            try {
                unpacker.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
    }

    public byte[] serialize(Packet packet) {
        b packer = h_2.a();

        try {
            packer.c(packet.type);
            packer.a(packet.extras.length);

            for (int i = 0; i < packet.extras.length; i++) {
                packer.c(packet.extras[i]);
            }

            packer.b(packet.compression);
            packer.g(packet.body.length);
            packer.b(packet.body.length);
            packer.a(packet.body);
            packer.close();

            return packer.f();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                packer.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
    }
}
