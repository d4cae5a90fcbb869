package net.dalrezo.asciiplistparser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.appbase.announce.AMUtils;

/**
 * Parses an ASCII property list: arrays "( a, b )" become a List, dictionaries "{ k = v; }" a
 * Map, and quoted or bare strings a String. Malformed input throws ParseException.
 */
public class AsciiPlistParser {
	private InputStream inps_;
	private String src_;
	private int pos_;

	public AsciiPlistParser(InputStream inps) {
		inps_ = inps;
	}

	/**
	 * Reads the whole stream as UTF-8, closes it and returns the root object.
	 */
	public Object propertyList() throws IOException, ParseException {
		src_ = new String(AMUtils.readStreamAsBytes(inps_), "UTF-8");
		pos_ = 0;
		Object root = parseObject();
		skipSpaces();
		if (pos_ < src_.length())
			throw error("unexpected text after the root object");
		return root;
	}

	private Object parseObject() throws ParseException {
		skipSpaces();
		switch (peek()) {
		case '(': return parseArray();
		case '{': return parseDictionary();
		case '"': return parseQuotedString();
		default: return parseBareString();
		}
	}

	private List<Object> parseArray() throws ParseException {
		List<Object> list = new ArrayList<Object>();
		++pos_;
		skipSpaces();
		// A comma may follow the last element.
		while (peek() != ')') {
			list.add(parseObject());
			skipSpaces();
			if (peek() != ')')
				expect(',');
			skipSpaces();
		}
		++pos_;
		return list;
	}

	private Map<String, Object> parseDictionary() throws ParseException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		++pos_;
		skipSpaces();
		while (peek() != '}') {
			Object key = parseObject();
			if (!(key instanceof String))
				throw error("a dictionary key must be a string");
			skipSpaces();
			expect('=');
			map.put((String)key, parseObject());
			skipSpaces();
			expect(';');
			skipSpaces();
		}
		++pos_;
		return map;
	}

	private String parseQuotedString() throws ParseException {
		StringBuilder sb = new StringBuilder();
		++pos_;
		for (;;) {
			char c = next();
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'U':
			case 'u':
				// \U and four hex digits give one UTF-16 unit.
				if (pos_ + 4 > src_.length())
					throw error("short unicode escape");
				try {
					sb.append((char)Integer.parseInt(src_.substring(pos_, pos_ + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad unicode escape");
				}
				pos_ += 4;
				break;
			default:
				// \" \\ and any other escaped character stand for themselves.
				sb.append(c);
			}
		}
	}

	private String parseBareString() throws ParseException {
		int start = pos_;
		while (pos_ < src_.length() && isBareChar(src_.charAt(pos_)))
			++pos_;
		if (start == pos_)
			throw error(pos_ < src_.length() ? "unexpected character" : "unexpected end");
		return src_.substring(start, pos_);
	}

	private static boolean isBareChar(char c) {
		return Character.isLetterOrDigit(c) || "_$+/:.-".indexOf(c) >= 0;
	}

	private void skipSpaces() {
		while (pos_ < src_.length() && Character.isWhitespace(src_.charAt(pos_)))
			++pos_;
	}

	/** Returns the next character without taking it, or 0 at the end. */
	private char peek() {
		return pos_ < src_.length() ? src_.charAt(pos_) : 0;
	}

	private char next() throws ParseException {
		if (pos_ >= src_.length())
			throw error("unexpected end");
		return src_.charAt(pos_++);
	}

	private void expect(char c) throws ParseException {
		if (next() != c)
			throw error("'" + c + "' expected");
	}

	private ParseException error(String msg) {
		return new ParseException(msg + " at " + pos_, pos_);
	}
}
