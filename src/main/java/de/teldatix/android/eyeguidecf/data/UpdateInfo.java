/*
 * Holds one parsed record of the package list, turning its type text into a Type and keeping
 * version and size as text.
 */
package de.teldatix.android.eyeguidecf.data;

public class UpdateInfo {

	private final Type type;
	private final String version;
	private final String size;

	public UpdateInfo(String type, String version, String size) {
		this.version = version;
		// equals is false for null or unknown text, so such records get NA; "data;3;1024" gives
		// DATA with version "3" and size "1024".
		if (Type.DATA.getIdentifier().equals(type)) {
			this.type = Type.DATA;
		} else if (Type.PICS.getIdentifier().equals(type)) {
			this.type = Type.PICS;
		} else if (Type.HTML.getIdentifier().equals(type)) {
			this.type = Type.HTML;
		} else {
			this.type = Type.NA;
		}
		this.size = size;
	}

	public Type getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getSize() {
		return size;
	}

	@Override
	public String toString() {
		// Rebuilds the "type;version;size" shape that getVersionAndSize splits.
		return type.getIdentifier() + ";" + version + ";" + size;
	}

	public static enum Type {
		DATA("data"),
		PICS("pics"),
		HTML("html"),
		NA(""); // if type is not recognized

		private final String identifier;

		Type(String type) {
			this.identifier = type;
		}

		public String getIdentifier() {
			return identifier;
		}
	}
}
