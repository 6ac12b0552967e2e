// Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /**
     * This is the only helper here, while Minecraft's StreamCodec also offers composite and map.
     */
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }
        };
    }

    @FunctionalInterface
    interface StreamEncoder<O, T> {
        void encode(O buf, T value);
    }

    @FunctionalInterface
    interface StreamDecoder<I, T> {
        T decode(I buf);
    }
}
