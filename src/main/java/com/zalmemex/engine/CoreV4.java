/*
 * Java front end to the native "corev4" engine, kept as a lazily created singleton. The static
 * initializer loads the library, and getInstance() calls initialise() once to get a handle that is
 * kept in a static field. Every public method forwards that handle, with its own arguments, to a
 * private native overload. No failure reaches the caller: wrappers catch any Throwable and return
 * "" for strings, -1 for init and run, and nothing for setters. V4Service drives it in order:
 * ports and running mode first, then init, then run only if init returned 0, and quit on destroy.
 */
package com.zalmemex.engine;

import android.content.Context;
import android.util.Log;

public class CoreV4 {
	/**
	 * Running-mode values for setRunningMode. Chaining makes them 0, 1 and 2, and V4Service
	 * selects RM_MASTER (1).
	 */
	static final int RM_STANDALONE = 0;
	static final int RM_MASTER = RM_STANDALONE + 1;
	static final int RM_CLIENT = RM_MASTER + 1;

	/**
	 * Set only inside getInstance under the class lock, and put back to null whenever native setup
	 * fails, so a later call tries again.
	 */
	private static CoreV4 inst;
	
	/**
	 * Keeps a Java reference to the last listener handed to the native side for as long as the
	 * singleton lives.
	 */
	private TVListener tvListener = null;
	private String mkBroker = null;
	
	/**
	 * Stays 0 until initialise returns a nonzero value. After that it is never reassigned, because
	 * inst is no longer null.
	 */
	private static long nativeHandle; // Native Address
	
	static {
        // A load failure is swallowed here. It surfaces later when initialise() throws, which
        // getInstance turns into a null result.
        try {
   			System.loadLibrary("corev4");
        } catch(Throwable t) {
        }
    }

	/**
	 * Creates the instance and its native handle under the class lock, so concurrent first callers
	 * run initialise only once. A throw or a 0 handle leaves no instance and returns null.
	 */
	public static CoreV4 getInstance() {
		synchronized (CoreV4.class) {
			if (inst == null) {
				inst = new CoreV4();
				
				// 调用native的initialise()获取nativeHandle，失败则返回null.
				try {
					nativeHandle = inst.initialise();
				} catch (Throwable t) {
					inst = null;
					return null;
				}
				
				//初始化失败，返回null
				if (nativeHandle == 0) {
					inst = null;
					return null;
				}
			}
		}
		return inst;
	}

	/* Native部分 */
	private native long initialise();
	/**
	 * Like the other string wrappers, turns any Throwable from the native side into an empty
	 * string.
	 */
	public String description() {
	      try {
	            return description(nativeHandle);
	      } catch(Throwable t) {
	    	  return "";
	      }
	}
	private native void diagnose(long nativeHandle);
	public void diagnose() {
        try {
            diagnose(nativeHandle);
        } catch(Throwable t) {
        }
	}
	public String err2String(int code) {
        try {
            return err2String(nativeHandle, code);
        } catch(Throwable t) {
        	return "";
        }
	}
	public String getVersion() {
        try {
            return getVersion(nativeHandle);
        } catch(Throwable t) {
        	return "";
        }
	}
	/**
	 * Returns the native result, or -1 if the native call throws. Callers treat only 0 as success
	 * before calling run.
	 */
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
	/**
	 * Same -1 fallback as init. V4Service calls it only after init returned 0, and logs its
	 * result.
	 */
	public int run() {
        try {
            return run(nativeHandle);
        } catch(Throwable t) {
        	return -1;
        }
	}
	public void setAuthItems(String item1, String item2, String item3) {
        try {
            setAuthItems(nativeHandle, item1, item2, item3);
        } catch(Throwable t) {
        }
	}
	
	/**
	 * Logs the URL under tag "auth" before forwarding it, so the log line appears even when the
	 * native call then fails.
	 */
	public void setAuthUrl(String url) {
        try {
        	Log.i("auth", "url=" + url);
            setAuthUrl(nativeHandle, url);
        } catch(Throwable t) {
        }
	}
	public void setDomainSuffix(String suffix) {
        try {
            setDomainSuffix(nativeHandle, suffix);
        } catch(Throwable t) {
        }
	}
	
	/**
	 * Unlike most setters, this one and setTotalConns print the stack trace of a failed native
	 * call.
	 */
	public void setInboundConns(int conns) {
        try {
            setInboundConns(nativeHandle, conns);
        } catch(Throwable t) {
        	t.printStackTrace();
        }
	}
	
	public void setMKBroker(String broker) {
        try {
            setMKBroker(nativeHandle, broker);
        } catch(Throwable t) {
        }
	}
	public void setOption(String key, String value) {
        try {
            setOption(nativeHandle, key, value);
        } catch(Throwable t) {
        }
	}
	public void setPassword(String password) {
        try {
            setPassword(nativeHandle, password);
        } catch(Throwable t) {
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
	/**
	 * Stores the listener in Java before passing it down, so the field is set even when the native
	 * call fails.
	 */
	public void setTVListener(TVListener listener) {
		tvListener = listener;
        try {
            setListener(nativeHandle, listener);
        } catch(Throwable t) {
        }
	}
	
	public void setTotalConns(int conns) {
        try {
            setTotalConns(nativeHandle, conns);
        } catch(Throwable t) {
        	t.printStackTrace();
        }
	}
	public void setUsername(String username) {
        try {
            setUsername(nativeHandle, username);
        } catch(Throwable t) {
        }
	}
	/**
	 * One-argument start maps to native start. The two-argument overload maps to start2, and
	 * stop(int) maps to stop2.
	 */
	public void start(String url) {
        try {
            start(nativeHandle, url);
        } catch(Throwable t) {
        }
	}
	public void stop() {
        try {
            stop(nativeHandle);
        } catch(Throwable t) {
        }
	}
	public void start(String url, String extra) {
        try {
            start2(nativeHandle, url, extra);
        } catch(Throwable t) {
        }
	}
	public void stop(int id) {
        try {
            stop2(nativeHandle, id);
        } catch(Throwable t) {
        }
	}
	private native String description(long nativeHandle);
	private native String err2String(long nativeHandle, int code);
	private native String getVersion(long nativeHandle);
	private native int init(long nativeHandle, Context context);
	private native void quit(long nativeHandle);
	private native int run(long nativeHandle);
	private native void setAuthItems(long nativeHandle, String item1, String item2, String item3);
	private native void setAuthUrl(long nativeHandle, String url);
	private native void setDomainSuffix(long nativeHandle, String suffixName);
	private native void setInboundConns(long nativeHandle, int conns);
	private native void setListener(long nativeHandle, TVListener listener);
	private native void setMKBroker(long nativeHandle, String broker);
	private native void setOption(long nativeHandle, String key, String value);
	private native void setPassword(long nativeHandle, String password);
	private native void setPlayPort(long nativeHandle, int port);
	private native void setRunningMode(long nativeHandle, int mode);
	private native void setServPort(long nativeHandle, int port);
	private native void setTotalConns(long nativeHandle, int totalConns);
	private native void setUsername(long nativeHandle, String username);
	private native void start(long nativeHandle, String url);
	private native void start2(long nativeHandle, String url, String extra);
	private native void stop(long nativeHandle);
	private native void stop2(long nativeHandle, int id);
	
	/* Native部分 End*/
}
