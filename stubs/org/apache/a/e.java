/* Stand-in for the obfuscated Apache Thrift copy the WhisperLink parts use (org.apache.a): a thin layer handing the wire work to org.apache.thrift:libthrift. */
package org.apache.a;

import java.util.Map;

import org.apache.thrift.TBaseHelper;

/** TBaseHelper.compareTo; enums (h) are compared by value. */
public final class e {
	private e() {}

	public static int a(boolean x, boolean y) { return TBaseHelper.compareTo(x, y); }
	public static int a(int x, int y) { return TBaseHelper.compareTo(x, y); }
	public static int a(long x, long y) { return TBaseHelper.compareTo(x, y); }
	public static int a(String x, String y) { return TBaseHelper.compareTo(x, y); }
	public static int a(Map x, Map y) { return TBaseHelper.compareTo(x, y); }

	public static int a(Object x, Object y) {
		if (x instanceof h && y instanceof h)
			return Integer.compare(((h) x).getValue(), ((h) y).getValue());
		return TBaseHelper.compareTo(x, y);
	}
}
