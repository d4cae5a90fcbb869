/*
 * Checks that the parser turns UTF-8 ASCII property-list text into nested Java lists, maps and
 * strings, and that it rejects bad input with a ParseException. Bare numbers come back as strings.
 */
package net.dalrezo.asciiplistparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AsciiPlistParserTest {
	/**
	 * Each call builds a new parser over the UTF-8 bytes and reads one value with propertyList().
	 */
	private static Object parse(String src) throws Exception {
		return new AsciiPlistParser(new ByteArrayInputStream(src.getBytes(StandardCharsets.UTF_8))).propertyList();
	}

	@Test
	public void arraysNestAndMayEndWithAComma() throws Exception {
		// A comma may come before the closing parenthesis, and "()" yields an empty list.
		assertEquals(Arrays.asList(Arrays.asList("HPVe", "Am1"), Collections.emptyList(), "3600"),
				parse(" ( ( HPVe, Am1 ), (), 3600, )\n"));
	}

	@Test
	public void dictionariesMapKeysToValues() throws Exception {
		Map<String, Object> expected = new LinkedHashMap<String, Object>();
		expected.put("name", "banner.png");
		expected.put("sizes", Arrays.asList("320", "50"));
		expected.put("empty", Collections.emptyMap());
		// Every dictionary entry, including the last one, ends with ";".
		assertEquals(expected, parse("{ name = \"banner.png\"; sizes = (320, 50); empty = {}; }"));
	}

	@Test
	public void quotedStringsTakeEscapesAndBareStringsTheirCharacters() throws Exception {
		// After Java unescaping, the parser sees \" \\ \n \t \r and \U00e9, which becomes é. Bare
		// strings may contain : / _ - . + $.
		assertEquals(Arrays.asList("a \"b\"\\\n\t\r\u00e9 ,;", "http://host/a_b-c.d+e$f"),
				parse("( \"a \\\"b\\\"\\\\\\n\\t\\r\\U00e9 ,;\", http://host/a_b-c.d+e$f )"));
	}

	@Test
	public void malformedInputThrows() throws Exception {
		// The cases are: empty input, an unclosed array, a missing comma, a missing semicolon, an
		// array used as a key, an unterminated quote, text after the value, an empty element, and
		// a short \U escape.
		for (String bad : new String[] { "", "( a, b", "( a b )", "{ a = b }", "{ (a) = b; }", "\"open",
				"( a ) b", "( a, ; )", "\"\\U12\"" }) {
			try {
				parse(bad);
				fail("parsed: " + bad);
			} catch (ParseException expected) {
			}
		}
	}
}
