package com.google.mediapipe.formats.proto;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the classes protoc generates from MediaPipe's landmark.proto (not served by a
 * registry): NormalizedLandmark (float x = 1, y = 2, z = 3, visibility = 4) and
 * NormalizedLandmarkList (repeated landmark = 1), written and read in the protobuf wire format.
 */
public final class LandmarkProto {

    public static final class NormalizedLandmark {
        private float x;
        private float y;
        private float z;
        private float visibility;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public float getVisibility() {
            return visibility;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final NormalizedLandmark landmark = new NormalizedLandmark();

            public Builder setX(float x) {
                landmark.x = x;
                return this;
            }

            public Builder setY(float y) {
                landmark.y = y;
                return this;
            }

            public Builder setZ(float z) {
                landmark.z = z;
                return this;
            }

            public Builder setVisibility(float visibility) {
                landmark.visibility = visibility;
                return this;
            }

            /**
             * In this stub, build returns the builder's single instance, so setters called after
             * build still change the landmark already built; a protobuf-generated builder returns
             * a new, immutable message.
             */
            public NormalizedLandmark build() {
                return landmark;
            }
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmarks = new ArrayList<>();

        public List<NormalizedLandmark> getLandmarkList() {
            return Collections.unmodifiableList(landmarks);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final NormalizedLandmarkList list = new NormalizedLandmarkList();

            public Builder addLandmark(NormalizedLandmark landmark) {
                list.landmarks.add(landmark);
                return this;
            }

            /**
             * In this stub, build likewise returns the builder's own list, so later addLandmark
             * calls still change it.
             */
            public NormalizedLandmarkList build() {
                return list;
            }
        }

        public byte[] toByteArray() {
            // Each landmark: tag 1 (length-delimited), length 20, then four fixed32 float fields.
            ByteBuffer out = ByteBuffer.allocate(22 * landmarks.size()).order(ByteOrder.LITTLE_ENDIAN);
            for (NormalizedLandmark landmark : landmarks) {
                out.put((byte) 0x0A).put((byte) 20);
                out.put((byte) 0x0D).putFloat(landmark.x);
                out.put((byte) 0x15).putFloat(landmark.y);
                out.put((byte) 0x1D).putFloat(landmark.z);
                out.put((byte) 0x25).putFloat(landmark.visibility);
            }
            return out.array();
        }

        public static NormalizedLandmarkList parseFrom(byte[] data) throws IOException {
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            NormalizedLandmarkList list = new NormalizedLandmarkList();
            try {
                while (in.hasRemaining()) {
                    readVarint(in); // tag 1, length-delimited
                    int end = readVarint(in) + in.position();
                    NormalizedLandmark landmark = new NormalizedLandmark();
                    while (in.position() < end) {
                        // In this stub, a tag other than these four has its value left unskipped,
                        // so parsing goes on inside that value; a generated protobuf parser skips
                        // unknown fields whole.
                        int field = readVarint(in);
                        if (field == 0x0D) landmark.x = in.getFloat();
                        else if (field == 0x15) landmark.y = in.getFloat();
                        else if (field == 0x1D) landmark.z = in.getFloat();
                        else if (field == 0x25) landmark.visibility = in.getFloat();
                    }
                    list.landmarks.add(landmark);
                }
            } catch (BufferUnderflowException e) {
                throw new IOException("truncated landmark list", e);
            }
            return list;
        }
    }

    private static int readVarint(ByteBuffer in) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = in.get();
            value |= (b & 0x7f) << shift;
            if (b >= 0) return value;
        }
    }
}
