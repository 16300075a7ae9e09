// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the basic wire codecs over a netty ByteBuf
// (boolean byte, VarInt, VarInt-length-prefixed UTF-8 string, count-prefixed map).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    /** 7 bits per byte, low groups first, high bit set on all but the last; negatives take five bytes. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            return readVarInt(buffer);
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            writeVarInt(buffer, value);
        }
    };

    /** A VarInt byte length, then the UTF-8 bytes; at most 32767 characters. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            int length = readVarInt(buffer);
            int maxBytes = MAX_STRING_LENGTH * 3;
            // These checks throw IllegalArgumentException, where Minecraft's string codec throws
            // netty's DecoderException on read and EncoderException on write.
            if (length > maxBytes) {
                throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed ("
                        + length + " > " + maxBytes + ")");
            }
            if (length < 0) {
                throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
            }
            if (length > buffer.readableBytes()) {
                throw new IllegalArgumentException("Not enough bytes in buffer, expected " + length + ", but got "
                        + buffer.readableBytes());
            }
            String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
            buffer.readerIndex(buffer.readerIndex() + length);
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalArgumentException("The received string length is longer than maximum allowed ("
                        + value.length() + " > " + MAX_STRING_LENGTH + ")");
            }
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max "
                        + MAX_STRING_LENGTH + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    /** An entry count (VarInt), then each key and value. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buffer) {
                int count = readVarInt(buffer);
                if (count < 0) {
                    throw new IllegalArgumentException("Map size " + count + " is negative");
                }
                M map = factory.apply(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    K key = keyCodec.decode(buffer);
                    V value = valueCodec.decode(buffer);
                    map.put(key, value);
                }
                return map;
            }

            @Override
            public void encode(B buffer, M value) {
                writeVarInt(buffer, value.size());
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    keyCodec.encode(buffer, entry.getKey());
                    valueCodec.encode(buffer, entry.getValue());
                }
            }
        };
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalArgumentException("VarInt too big");
            }
            b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }
}
