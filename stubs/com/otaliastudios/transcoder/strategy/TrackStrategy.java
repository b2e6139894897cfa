/*
 * Stand-in for the Transcoder library (com.otaliastudios:transcoder), whose MediaCodec/OpenGL
 * pipeline cannot run on the JVM: the publish pipeline (VideoPublisher) gets a plain copy of the
 * source file as the "transcoded" output. Called members only.
 */
package com.otaliastudios.transcoder.strategy;

public interface TrackStrategy {
}
