package de.teldatix.eyeguide.json.tools;

import java.io.StringWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method that 
 * returns the built JSON text. For example,
 * <pre>
 * JSONStringer j = new JSONStringer();
 * j.object();
 * j.key("pos1x").value(25);
 * j.key("pos1z").value(false);
 * j.key("pos2x").value("hello");
 * j.key("array").array();
 * for (int a=0; a<exampleArrayList.size(); a++)
 * {
 *   j.value(exampleArrayList.get(a));
 * }
 * j.endArray();
 * j.endObject();
 * String myString = j.toString();
 * </pre>
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// Output goes to an in-memory buffer, and toString hands back its whole contents.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the 
	 * JSONStringer instance. It will return <code>null</code> if there was a 
	 * problem in the construction of the JSON text (such as the calls to 
         * <code>array</code> were not properly balanced with calls to 
         * <code>endArray</code>).
	 * 
	 * @return The JSON text.
	 */
	@Override
	public String toString() {
		// Text is returned only when mode is 'd'. Any other mode gives null, so callers can
		// receive null here.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
