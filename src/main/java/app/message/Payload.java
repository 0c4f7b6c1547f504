/*
 * Generic envelope pairing an integer id with data of any type. Jackson writes them as "id" and
 * "data", and JsonPacketCodec builds one for each decoded request.
 */
package app.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Payload<T> {
    @JsonProperty("id")
    public final int id;
    @JsonProperty("data")
    public final T data;

    public Payload(int id, T data) {
        this.id = id;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getId() {
        return id;
    }
}
