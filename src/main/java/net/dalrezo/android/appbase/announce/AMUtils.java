/*
 * Static helpers: typed reads from loosely typed lists, a seconds-based clock, a
 * temp-file-then-rename writer and a whole-stream reader. The list readers return null or 0
 * instead of throwing for a null list, a bad index, a wrong element type or unparseable text.
 */
package net.dalrezo.android.appbase.announce;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class AMUtils {
	/**
	 * The bounds check covers a null list, a negative index and an index past the end, all giving
	 * null.
	 */
	public static Object getObjFromList(final List<?> src, int index) {
		return ((src!=null) && (index>=0) && (src.size()>index)) ? (src.get(index)) : null;
	} 
	public static String getStrFromList(final List<?> src, int index) {
		Object obj = getObjFromList(src,index);
		return (obj instanceof String) ? (String)obj : null;
	}
	/**
	 * Only String elements are parsed; e.g. "12" gives 12, "x" gives 0, and an Integer element
	 * also gives 0 because it is not a String.
	 */
	public static int getStrIntFromList(final List<?> src, int index) {
		Object obj = getObjFromList(src,index);
		try {
			if(obj!=null && obj instanceof String) {
				obj = Integer.parseInt((String)obj);
			} else {
				obj = null;
			}
		} catch(NumberFormatException ex) {
			obj = null;
		}
		return obj != null ? (Integer)obj : 0;
	}
	public static long getStrLongFromList(final List<?> src, int index) {
		Object obj = getObjFromList(src,index);
		try {
			if(obj!=null && obj instanceof String) {
				obj = Long.parseLong((String)obj);
			} else {
				obj = null;
			}
		} catch(NumberFormatException ex) {
			obj = null;
		}
		return obj != null ? (Long)obj : 0;
	}
	public static double getStrDoubleFromList(final List<?> src, int index) {
		Object obj = getObjFromList(src,index);
		try {
			if(obj!=null && obj instanceof String) {
				obj = Double.parseDouble((String)obj);
			} else {
				obj = null;
			}
		} catch(NumberFormatException ex) {
			obj = null;
		}
		return obj != null ? (Double)obj : 0;
	}
	public static List<?> getListFromList(final List<?> src, int index) {
		Object obj = getObjFromList(src,index);
		return (obj instanceof List<?>) ? (List<?>)obj : null;
	}
	
	/**
	 * Wall-clock milliseconds divided by 1000 with the fraction kept, e.g. 1500 ms gives 1.5.
	 */
	public static double nowAsTimeIntervalSince1970() {
		return (double)new Date().getTime() / 1000.0;
	}
	
	/**
	 * Writes to path plus ".tmp", deletes any old target, then renames the temp file over it.
	 * Failures are only printed and the temp file removed, so callers get no signal.
	 */
	public static void saveToFileAtomically(File path, byte[] data) {
		File tmppath = new File(path.getPath() + ".tmp");
		try {
			FileOutputStream outs = new FileOutputStream(tmppath);
			try {
				outs.write(data);
			} finally {
				outs.close();
			}
			if(path.exists()) path.delete();
			tmppath.renameTo(path); // rename
		} catch(IOException ex) {
			ex.printStackTrace();
			if(tmppath.exists()) tmppath.delete();
		}
	}
	
	/**
	 * Reads in 1 KB chunks until end of stream and closes the input stream even when a read
	 * throws, so the caller must not reuse it.
	 */
	public static byte[] readStreamAsBytes(InputStream inps) throws IOException {
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		try {
			for(;;) {
				int len= inps.read(buff);
				if(len < 0) break;
				baout.write(buff, 0, len);
			}
		} finally {
			inps.close();
		}
		baout.close();
		return baout.toByteArray();
	}
}
