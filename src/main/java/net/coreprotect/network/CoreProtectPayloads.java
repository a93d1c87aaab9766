/*
 * Defines the byte-array payloads for two channel ids, both in the coreprotect namespace, with the
 * paths handshake and data. Each record wraps one byte array. Each has a static TYPE keyed by its
 * channel and a CODEC built from field_48987 that reads and writes the data field. Each returns
 * its TYPE from method_56479, and the type handlers use that value to match the payload.
 */
package net.coreprotect.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class CoreProtectPayloads {
    public static final class_2960 HANDSHAKE_CHANNEL = class_2960.method_60655("coreprotect", "handshake");
    public static final class_2960 DATA_CHANNEL = class_2960.method_60655("coreprotect", "data");

    private CoreProtectPayloads() {
    }

    /**
     * Handshake bytes arriving from a client. The receiver registered in CoreProtectNetworking
     * passes data() unchanged to PluginChannelHandshake.handle.
     */
    public record HandshakeRequestPayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<HandshakeRequestPayload> TYPE =
                new class_8710.class_9154<>(HANDSHAKE_CHANNEL);
        /**
         * The codec pairs the accessor with the canonical constructor. Encoding writes data(), and
         * decoding builds a new record from the decoded array.
         */
        public static final class_9139<class_2540, HandshakeRequestPayload> CODEC =
                class_9139.method_56434(class_9135.field_48987, HandshakeRequestPayload::data,
                        HandshakeRequestPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Uses the same HANDSHAKE_CHANNEL id as the request type. PluginChannelHandshake sends this
     * record back after a successful handshake.
     */
    public record HandshakeResponsePayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<HandshakeResponsePayload> TYPE =
                new class_8710.class_9154<>(HANDSHAKE_CHANNEL);
        public static final class_9139<class_2540, HandshakeResponsePayload> CODEC =
                class_9139.method_56434(class_9135.field_48987, HandshakeResponsePayload::data,
                        HandshakeResponsePayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Carries bytes on DATA_CHANNEL. It is the only payload here whose type is not keyed by the
     * handshake id.
     */
    public record DataPayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<DataPayload> TYPE =
                new class_8710.class_9154<>(DATA_CHANNEL);
        public static final class_9139<class_2540, DataPayload> CODEC =
                class_9139.method_56434(class_9135.field_48987, DataPayload::data, DataPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
