/*
 * Writes Properties as key=value lines, one per entry, escaping characters so Properties.load can
 * read them back. Entries come out in the table's iteration order, and each key and value must be
 * a String or the cast throws.
 */
package net.dalrezo.android.appbase;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {
    protected static final String HEX_DIGITS = "0123456789abcdef";
    
	public static void storeProperties(Properties p, OutputStream outs) throws IOException {
		for(Map.Entry<Object, Object> e : p.entrySet()) {
			writeEscapedStr(outs, (String)e.getKey());
			// Each char goes out as a single byte, and the escaping keeps every one in printable
			// ASCII.
			outs.write('=');
			writeEscapedStr(outs, (String)e.getValue());
			outs.write('\n');
		}
	}
	
	protected static void writeEscapedStr(OutputStream outs, String str) throws IOException {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '\\': { outs.write('\\'); outs.write('\\'); break; }
            case '\t': { outs.write('\\'); outs.write('t'); break; }
            case '\n': { outs.write('\\'); outs.write('n'); break; }
            case '\r': { outs.write('\\'); outs.write('r'); break; }
            // Spaces, '#', '!', '=' and ':' are escaped because load would otherwise read them as
            // separators or comment markers.
            case ' ': { outs.write('\\'); outs.write(' '); break; }
            case '#': { outs.write('\\'); outs.write('#'); break; }
            case '!': { outs.write('\\'); outs.write('!'); break; }
            case '=': { outs.write('\\'); outs.write('='); break; }
            case ':': { outs.write('\\'); outs.write(':'); break; }
            default:
                if ((c < ' ') || (c > '~')) {
                    outs.write('\\');
                    outs.write('u');
                    outs.write(HEX_DIGITS.charAt((c & 0xF000) >> 12));
                    outs.write(HEX_DIGITS.charAt((c & 0xF00) >> 8));
                    outs.write(HEX_DIGITS.charAt((c & 0xF0) >> 4));
                    outs.write(HEX_DIGITS.charAt((c & 0xF)));
                } else {
                    outs.write(c);
                }
            }
        }
	}
}
