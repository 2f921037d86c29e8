package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes values in SharedPreferences, with nestable key prefixes.
 */
public class Serializer {
    public Serializer(Context context) {
        mContext = context;
    }

    public boolean isOpen() {
        return (mHandle != null);
    }

    public boolean isRead() {
        return (isOpen() ? mHandle.read : false);
    }
    /**
     * Returns false without touching the current handle if one is already open, so close() must
     * come first.
     */
    public boolean open(boolean is_read, String file_name) {
        if (isOpen()) {
            return false;//already open
        }
        mHandle = open(mContext, is_read, file_name);
        return (isOpen());
    }
    public boolean close() {
        boolean ret = false;
        if (isOpen() == false) {
            ret = false;//not open state
        } else {
            // Writes are committed only here, so puts made before close() are not yet stored.
            ret = close(mHandle);
            mHandle = null;
        }
        return (ret);
    }

    /**
     * read/writeの異常を見逃しているが。使用者側で対応すると仮定
     */
    public void in(String key_name) {
        if (isOpen()) {
            mHandle.in(key_name);
        }
    }
    public void out() {
        if (isOpen()) {
            mHandle.out();
        }
    }

	/**
	 * @return value(if not opened,open failed, null, return default)
	 */
	public int getInt(String key, int def) {
		// On a write handle, or when nothing is open, this returns def. Puts on a read handle are
		// dropped without notice.
		return getInt(mHandle, key, def);
	}

	public void putInt(String key, int value) {
		putInt(mHandle, key, value);
	}

	/**
	 * @return value(if not opened,open failed, null, return default)
	 */
	public long getLong(String key, long def) {
		return getLong(mHandle, key, def);
	}

	public void putLong(String key, long value) {
		putLong(mHandle, key, value);
	}

	/**
	 * @return value(if not opened,open failed, null, return default)
	 */
	public float getFloat(String key, float def) {
		return getFloat(mHandle, key, def);
	}

	public void putFloat(String key, float value) {
		putFloat(mHandle, key, value);
	}

	/**
	 * @return value(if not opened,open failed, null, return default)
	 */
	public boolean getBool(String key, boolean def) {
		return getBool(mHandle, key, def);
	}

	public void putBool(String key, boolean value) {
		putBool(mHandle, key, value);
	}

	/**
	 * @return value(if not opened,open failed, null, return default)
	 */
	public String getStr(String key, String def) {
		return getStr(mHandle, key, def);
	}

	public void putStr(String key, String value) {
		putStr(mHandle, key, value);
	}

	/**
	 * open
	 *
	 * @param is_read
	 *            true:read
	 * @param file_name
	 *            preferences name
	 */
	public static RWHandle open(Context context, boolean is_read, String file_name) {
		RWHandle ret = null;
		// A null context or name gives null. Only write mode creates an Editor.
		if (context != null && file_name != null) {
			SharedPreferences.Editor ed = null;
			SharedPreferences sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
			if (sp != null) {
				if (is_read == false) {
					ed = sp.edit();
					if (ed == null) return (ret);//error
				}
				ret = new RWHandle();
				ret.read = is_read;
				ret.sp = sp;
				ret.ed = ed;
			}
		}
		return (ret);
	}

	/**
	 * close
	 *
	 * @param h
	 *            RWHandle handle
	 * @return true call close file.
	 */
	public static boolean close(RWHandle h) {
		boolean ret = false;
		if (h != null) {
			if (h.ed != null) {
				// commit() writes synchronously. close() returns true whenever h is non-null,
				// whatever commit reports.
				h.ed.commit();
			}
			// Serializer.close() also drops its handle, so its getters then fall back to the
			// defaults.
			h.ed = null;
			h.sp = null;
			ret = true;
		}
		return (ret);
	}

	/**
	 * read int from file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param def
	 *            default value(key value notfound, return value)
	 */
	public static int getInt(RWHandle h, String key, int def) {
		int ret = def;
		if (h != null && key != null && h.read == true) {
			key = h.key(key);
			// SharedPreferences throws ClassCastException when the key holds another type, and
			// nothing here catches it.
			ret = h.sp.getInt(key, def);
		}
		return (ret);
	}

	/**
	 * write int to file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param value
	 *            value
	 */
	public static void putInt(RWHandle h, String key, int value) {
		if (h != null && key != null && h.read == false) {
			key = h.key(key);
			h.ed.putInt(key, value);
		}
	}

	/**
	 * read long from file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param def
	 *            default value(key value notfound, return value)
	 */
	public static long getLong(RWHandle h, String key, long def) {
		long ret = def;
		if (h != null && key != null && h.read == true) {
			key = h.key(key);
			ret = h.sp.getLong(key, def);
		}
		return (ret);
	}

	/**
	 * write long to file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param value
	 *            value
	 */
	public static void putLong(RWHandle h, String key, long value) {
		if (h != null && key != null && h.read == false) {
			key = h.key(key);
			h.ed.putLong(key, value);
		}
	}

	/**
	 * read float from file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param def
	 *            default value(key value notfound, return value)
	 */
	public static float getFloat(RWHandle h, String key, float def) {
		float ret = def;
		if (h != null && key != null && h.read == true) {
			key = h.key(key);
			ret = h.sp.getFloat(key, def);
		}
		return (ret);
	}

	/**
	 * write float to file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param value
	 *            value
	 */
	public static void putFloat(RWHandle h, String key, float value) {
		if (h != null && key != null && h.read == false) {
			key = h.key(key);
			h.ed.putFloat(key, value);
		}
	}

	/**
	 * read bool from file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param def
	 *            default value(key value notfound, return value)
	 */
	public static boolean getBool(RWHandle h, String key, boolean def) {
		boolean ret = def;
		if (h != null && key != null && h.read == true) {
			key = h.key(key);
			ret = h.sp.getBoolean(key, def);
		}
		return (ret);
	}

	/**
	 * write bool to file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param value
	 *            value
	 */
	public static void putBool(RWHandle h, String key, boolean value) {
		if (h != null && key != null && h.read == false) {
			key = h.key(key);
			h.ed.putBoolean(key, value);
		}
	}

	/**
	 * read string from file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param def
	 *            default value(key value notfound, return value)
	 * @return value
	 */
	public static String getStr(RWHandle h, String key, String def) {
		String ret = def;
		if (h != null && key != null && h.read == true) {
			key = h.key(key);
			ret = h.sp.getString(key, def);
		}
		return (ret);
	}

	/**
	 * write string to file
	 *
	 * @param h
	 *            handle
	 * @param key
	 *            key name
	 * @param value
	 *            value
	 */
	public static void putStr(RWHandle h, String key, String value) {
		if (h != null && key != null && h.read == false) {
			key = h.key(key);
			h.ed.putString(key, value);
		}
	}

	private RWHandle mHandle = null;
	private Context mContext = null;

	public static class RWHandle {
        public boolean read = true;
        public SharedPreferences sp = null;
        public SharedPreferences.Editor ed = null;

		public List<String> mKeyHeader = new ArrayList<String>();
		public void in(String in) {
			if (in != null) {
				mKeyHeader.add(in);
			}
		}
		/**
		 * Calling this with no prefixes is a no-op.
		 */
		public void out() {
			int array_num = mKeyHeader.size();
			if (array_num > 0) {
				mKeyHeader.remove(array_num - 1);
			}
		}

		/**
		 * With no prefixes the key is returned unchanged. A null key gives null.
		 */
		public String key(String key) {// In-key name,return all path
			String ret = null;
			if (key != null) {
				String header = "";
				for (int i = 0; i < mKeyHeader.size(); i ++) {
					if (header.length() > 0) {
						header += "_";
					}
					header += mKeyHeader.get(i);
				}
				ret = header + key;
			}
			return (ret);
		}
	}
}
