package com.google.mediapipe.components;

import android.content.Context;

import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;

import java.util.HashMap;
import java.util.Map;

import standin.LandmarkFeed;

/**
 * Stand-in for MediaPipe's FrameProcessor running the pose-tracking graph (native, GPU). For each
 * camera frame the converter hands in, the "graph" finds the next person of standin.LandmarkFeed
 * and sends it as a NormalizedLandmarkList packet to the "pose_landmarks" callback, on the
 * caller's thread. Nothing is rendered to the output surface. After close, frames are ignored.
 */
public class FrameProcessor {
    private static final String POSE_LANDMARKS = "pose_landmarks";

    /**
     * Where the graph would render its output video.
     */
    public static class SurfaceOutput {
        public void setFlipY(boolean flip) {
        }

        public void setSurface(Object surface) {
        }
    }

    private final SurfaceOutput videoSurfaceOutput = new SurfaceOutput();
    private final Map<String, PacketCallback> callbacks = new HashMap<>();
    private boolean closed;

    public FrameProcessor(Context context, long parentNativeContext, String graphName,
                          String inputStream, String outputStream) {
    }

    public SurfaceOutput getVideoSurfaceOutput() {
        return videoSurfaceOutput;
    }

    public void addPacketCallback(String outputStream, PacketCallback callback) {
        callbacks.put(outputStream, callback);
    }

    void onNewFrame() {
        PacketCallback callback = callbacks.get(POSE_LANDMARKS);
        if (closed || callback == null) return;
        NormalizedLandmarkList.Builder list = NormalizedLandmarkList.newBuilder();
        for (float[] landmark : LandmarkFeed.next()) {
            list.addLandmark(NormalizedLandmark.newBuilder().setX(landmark[0]).setY(landmark[1])
                    .setZ(landmark[2]).setVisibility(landmark[3]).build());
        }
        callback.process(new Packet(list.build().toByteArray()));
    }

    public void close() {
        closed = true;
    }
}
