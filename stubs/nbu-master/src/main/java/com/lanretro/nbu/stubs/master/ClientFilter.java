// Stand-in for the NetBackup master server: the filter expression of GET /image/vmclientlist, e.g.
// (vmdisplayname contains 'web' OR instanceuuid contains 'web') AND vcenterserver eq 'vc1.local'.
package com.lanretro.nbu.stubs.master;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Parses a filter expression and tests client attribute objects against it. Grammar: or := and
 * ("OR" and)*; and := primary ("AND" primary)*; primary := "(" or ")" | field ("contains" | "eq")
 * 'literal' (a quote inside a literal is doubled). Matching ignores case.
 */
class ClientFilter {

	/** Filter field names mapped to the attribute keys of the data file. */
	private static final Map<String, String> FIELDS = new HashMap<String, String>();
	static {
		FIELDS.put("vmdisplayname", "DisplayName");
		FIELDS.put("vmhostname", "VmHostName");
		FIELDS.put("vmdnsname", "VmDnsName");
		FIELDS.put("biosuuid", "VmGuid");
		FIELDS.put("instanceuuid", "InstanceUUID");
		FIELDS.put("vcenterserver", "VmServer");
	}

	private interface Node {
		boolean matches(JsonNode attributes);
	}

	private final List<String> tokens = new ArrayList<String>();
	private int pos;
	private final Node root;

	ClientFilter(String expression) {
		tokenize(expression);
		root = parseOr();
		if (pos != tokens.size())
			throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in filter");
	}

	boolean matches(JsonNode attributes) {
		return root.matches(attributes);
	}

	/** Tokens: "(", ")", words, and literals kept with a leading quote to tell them apart. */
	private void tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == '\'') {
				StringBuilder lit = new StringBuilder("'");
				i++;
				while (true) {
					if (i >= s.length())
						throw new IllegalArgumentException("Unterminated literal in filter");
					if (s.charAt(i) == '\'') {
						if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
							lit.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					lit.append(s.charAt(i++));
				}
				tokens.add(lit.toString());
			} else {
				int start = i;
				while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "()'".indexOf(s.charAt(i)) < 0)
					i++;
				tokens.add(s.substring(start, i));
			}
		}
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private String next(String what) {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("Filter ends where " + what + " is expected");
		return tokens.get(pos++);
	}

	private Node parseOr() {
		Node left = parseAnd();
		while ("OR".equalsIgnoreCase(peek())) {
			pos++;
			final Node a = left, b = parseAnd();
			left = new Node() {
				public boolean matches(JsonNode n) {
					return a.matches(n) || b.matches(n);
				}
			};
		}
		return left;
	}

	private Node parseAnd() {
		Node left = parsePrimary();
		while ("AND".equalsIgnoreCase(peek())) {
			pos++;
			final Node a = left, b = parsePrimary();
			left = new Node() {
				public boolean matches(JsonNode n) {
					return a.matches(n) && b.matches(n);
				}
			};
		}
		return left;
	}

	private Node parsePrimary() {
		String t = next("a condition");
		if (t.equals("(")) {
			Node inner = parseOr();
			if (!")".equals(next("')'")))
				throw new IllegalArgumentException("Missing ')' in filter");
			return inner;
		}
		final String key = FIELDS.get(t.toLowerCase());
		if (key == null)
			throw new IllegalArgumentException("Unknown filter field '" + t + "'");
		final String op = next("an operator").toLowerCase();
		if (!op.equals("contains") && !op.equals("eq"))
			throw new IllegalArgumentException("Unknown filter operator '" + op + "'");
		String lit = next("a literal");
		if (!lit.startsWith("'"))
			throw new IllegalArgumentException("Expected a quoted literal, got '" + lit + "'");
		final String value = lit.substring(1).toLowerCase();
		return new Node() {
			public boolean matches(JsonNode n) {
				String v = n.path(key).asText().toLowerCase();
				return op.equals("eq") ? v.equals(value) : v.contains(value);
			}
		};
	}
}
