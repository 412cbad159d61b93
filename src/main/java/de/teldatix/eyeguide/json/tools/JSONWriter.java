package de.teldatix.eyeguide.json.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a <code>Writer</code> with <code>object</code>, <code>key</code>,
 * <code>value</code>, <code>array</code>, <code>endArray</code> and <code>endObject</code>. A call
 * out of sequence throws a <code>JSONException</code>.
 * <p>
 * mode is 'i' before the first value, 'a' inside an array, 'k' inside an object where a key is
 * expected, 'o' after a key where a value is expected, and 'd' once the top value is closed.
 */
public class JSONWriter {
	/**
	 * The open arrays ('a') and objects ('k'), innermost last.
	 */
	private final StringBuilder stack = new StringBuilder();
	/**
	 * True when the next value or key in the current array or object needs a leading comma.
	 */
	private boolean comma = false;
	protected char mode = 'i';
	protected Writer writer;

	public JSONWriter(Writer w) {
		this.writer = w;
	}

	/**
	 * Writes text, which is a value, a bracket or a brace, where a value may stand.
	 */
	private JSONWriter append(String text) throws JSONException {
		if (this.mode != 'a' && this.mode != 'o') {
			throw new JSONException("Value out of sequence.");
		}
		write((this.comma && this.mode == 'a' ? "," : "") + text);
		if (this.mode == 'o') {
			this.mode = 'k';
		}
		this.comma = true;
		return this;
	}

	private void write(String text) throws JSONException {
		try {
			this.writer.write(text);
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}

	private JSONWriter begin(char newMode, String bracket) throws JSONException {
		// The top value may only be an array or an object.
		if (this.mode == 'i') {
			this.mode = 'o';
		}
		this.append(bracket);
		this.stack.append(newMode);
		this.mode = newMode;
		this.comma = false;
		return this;
	}

	private JSONWriter end(char openMode, String bracket) throws JSONException {
		if (this.mode != openMode) {
			throw new JSONException(openMode == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
		}
		write(bracket);
		this.stack.setLength(this.stack.length() - 1);
		this.mode = this.stack.length() == 0 ? 'd' : this.stack.charAt(this.stack.length() - 1);
		this.comma = true;
		return this;
	}

	public JSONWriter array() throws JSONException {
		return begin('a', "[");
	}

	public JSONWriter object() throws JSONException {
		return begin('k', "{");
	}

	public JSONWriter endArray() throws JSONException {
		return end('a', "]");
	}

	public JSONWriter endObject() throws JSONException {
		return end('k', "}");
	}

	public JSONWriter key(String key) throws JSONException {
		if (key == null || this.mode != 'k') {
			throw new JSONException("Misplaced key.");
		}
		write((this.comma ? "," : "") + JSONObject.quote(key) + ":");
		this.comma = false;
		this.mode = 'o';
		return this;
	}

	/**
	 * Writes a value: a <code>JSONString</code> as its <code>toJSONString</code>, numbers, booleans,
	 * null, maps, collections and arrays as JSON, and anything else as its quoted
	 * <code>toString</code>.
	 */
	public JSONWriter value(Object value) throws JSONException {
		if (value instanceof JSONString) {
			return this.append(((JSONString) value).toJSONString());
		}
		if (value instanceof Number) {
			return this.append(JSONObject.numberToString((Number) value));
		}
		final Object wrapped = JSONObject.wrap(value);
		if (wrapped instanceof JSONObject || wrapped instanceof JSONArray || wrapped instanceof Boolean
				|| wrapped == JSONObject.NULL) {
			return this.append(wrapped.toString());
		}
		return this.append(JSONObject.quote(value.toString()));
	}
}
