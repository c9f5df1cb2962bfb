/*
 * Wraps a native TV decoder: each public method passes its arguments unchanged to a private native
 * method and returns that method's int result without checking it. Loading the class runs
 * native_init once, and each constructor call then runs native_setup, so class-level native setup
 * always comes before any instance exists.
 */
package com.meltelin.tvdecoder;

import android.view.Surface;

import java.lang.ref.WeakReference;

public class TVDecoder {
	/**
	 * Constructor. Creates the TVDecoder object and runs some basic
	 * initialization
	 */
	public TVDecoder() {
		// A WeakReference lets native code refer back to this object without stopping it from
		// being garbage collected.
		native_setup(new WeakReference<TVDecoder>(this));
	}
    
	/**
	 * Native handle managed by the JNI layer.
	 */
	@SuppressWarnings("unused")
	private int mNativeContext;
	/**
	 * Native handle managed by the JNI layer.
	 */
	@SuppressWarnings("unused")
	private int mNativeSurfaceTexture;

	private final native void native_setup(Object tvdecoder_this);

	private final static native void native_init();


	private native int connectNative(int previewhw, int ainterface, int aformat, int channel);

	private native int disconnectNative();

	private native int setParameterNative(int iinterface, int system, int format, int channel, int mirror);
	
	private native int setSizeNative(int left, int top, int width, int height);
	
	private native int setPreviewDisplayNative(Surface surface);

	private native int startDecoderNative();

	private native int stopDecoderNative();

	private native int setColorNative(int luma, int contrast, int saturation,
			int hue);

	private native int resetTVDecoderNative();

	// static initializer
	static {
		// Runs once when the class loads, before any constructor or native method on an instance.
		native_init();
	}

	/**
	 * The native int result comes back as-is; no status is interpreted here.
	 */
	public int connect(int previewhw, int ainterface, int aformat, int channel) {
		return connectNative(previewhw, ainterface, aformat, channel);
	}

	public int disconnect() {
		return disconnectNative();
	}

	public int startDecoder() {
		return startDecoderNative();
	}

	public int stopDecoder() {
		return stopDecoderNative();
	}

	public int setColor(int luma, int contrast, int saturation, int hue) {
		return setColorNative(luma, contrast, saturation, hue);
	}

	public int setSize(int left, int top, int width, int height) {
		return setSizeNative(left, top, width, height);
	}

	/**
	 * A null surface is not rejected here; it goes straight to native code.
	 */
	public int setPreviewDisplay(Surface surface) {
		return setPreviewDisplayNative(surface);
	}

	public int resetTVDecoder() {
		return resetTVDecoderNative();
	}

	public int setParameter(int iinterface, int system, int format, int channel, int mirror) {
		return setParameterNative(iinterface, system, format, channel, mirror);
	}
	
}
