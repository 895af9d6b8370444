package com.zalmemex.engine;

import android.content.Context;

/**
 * Wrapper over the corev5 native library, on the pattern of CoreV4, with only the members
 * V5Service uses. Native failures come back as -1 or a silent return.
 */
public class CoreV5 {
	private static CoreV5 inst;

	private static long nativeHandle; // Native Address

	static {
		try {
			System.loadLibrary("corev5");
		} catch(Throwable t) {
		}
	}

	/**
	 * Null when initialise() throws or returns 0, as in CoreV4.
	 */
	public static CoreV5 getInstance() {
		synchronized (CoreV5.class) {
			if (inst == null) {
				inst = new CoreV5();
				try {
					nativeHandle = inst.initialise();
				} catch (Throwable t) {
					inst = null;
					return null;
				}
				if (nativeHandle == 0) {
					inst = null;
					return null;
				}
			}
		}
		return inst;
	}

	public int init(Context context) {
		try {
			return init(nativeHandle, context);
		} catch(Throwable t) {
			return -1;
		}
	}
	public void quit() {
		try {
			quit(nativeHandle);
		} catch(Throwable t) {
		}
	}
	public int run() {
		try {
			return run(nativeHandle);
		} catch(Throwable t) {
			return -1;
		}
	}
	public void setPlayPort(int port) {
		try {
			setPlayPort(nativeHandle, port);
		} catch(Throwable t) {
		}
	}
	public void setRunningMode(int mode) {
		try {
			setRunningMode(nativeHandle, mode);
		} catch(Throwable t) {
		}
	}
	public void setServPort(int port) {
		try {
			setServPort(nativeHandle, port);
		} catch(Throwable t) {
		}
	}

	private native long initialise();
	private native int init(long nativeHandle, Context context);
	private native void quit(long nativeHandle);
	private native int run(long nativeHandle);
	private native void setPlayPort(long nativeHandle, int port);
	private native void setRunningMode(long nativeHandle, int mode);
	private native void setServPort(long nativeHandle, int port);
}
