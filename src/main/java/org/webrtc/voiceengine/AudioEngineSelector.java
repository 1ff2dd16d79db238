/*
 * Holds one global mutable flag, OriginalOn, false until code sets it.
 */
package org.webrtc.voiceengine;

public class AudioEngineSelector {
	static public boolean OriginalOn = false;
}
