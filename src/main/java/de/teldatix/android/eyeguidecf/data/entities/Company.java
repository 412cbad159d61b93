/*
 * Models an exhibiting company as an immutable value. The value is built through the nested
 * Builder and filled either from a database cursor or from a Firma JSON object, chosen by
 * getCompany. The favorite flag is not a field: setFavorite and isFavorite read and write the
 * favorites table of the private database, keyed by persistentId. getLocations asks the public
 * database for stands by id. Equality and hashing rest on persistentId alone, so two companies
 * with different names but the same persistentId are equal.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.entities.Firma;
import org.json.JSONException;

import java.util.List;

/**
 * Provides data structures for a company.
 */
public class Company implements INotesEntity, IFavoritable, ILocatable {

	/**
	 * Collects the values before construction. id and name are fixed by the constructor, and every
	 * optional field starts as an empty string, so a field that is never set reads as "" unless a
	 * setter is given null.
	 */
	public static class Builder {

		//required parameters
		private final String id;
		private final String name;
		
		//optional parameters
		private String address = "";
		private String city = "";
		private String zipCode = "";
		private String phone = "";
		private String fax = "";
		private String country = "";
		private String eMail = "";
		private String webAddress = "";
		private String infoText = "";
		private String hallName = "";
		private String standName = "";
		private String parentId = "";
		private String persistentId = "";
		private String logo = "";
		
		public Builder(final String id, final String name) {
			this.id = id;
			this.name = name;
		}
		
		public Builder address(final String address) {
			this.address = address;
			return this;
		}
		
		public Builder city(final String city) {
			this.city = city;
			return this;
		}
		
		public Builder zipCode(final String zipCode) {
			this.zipCode = zipCode;
			return this;
		}
		
		public Builder phone(final String phone) {
			this.phone = phone;
			return this;
		}
		
		public Builder fax(final String fax) {
			this.fax = fax;
			return this;
		}
		
		public Builder country(final String country) {
			this.country = country;
			return this;
		}
		
		public Builder eMail(final String eMail) {
			this.eMail = eMail;
			return this;
		}
		
		public Builder webAddress(final String webAddress) {
			this.webAddress = webAddress;
			return this;
		}
		
		public Builder infoText(final String infoText) {
			this.infoText = infoText;
			return this;
		}
		
		public Builder hallName(final String hallName) {
			this.hallName = hallName;
			return this;
		}
		
		public Builder standName(final String standName) {
			this.standName = standName;
			return this;
		}
		
		public Builder parentId(final String parentId) {
			this.parentId = parentId;
			return this;
		}
		
		public Builder persistentId(final String persistentId) {
			this.persistentId = persistentId;
			return this;
		}
		
		public Builder logo(final String logo) {
			this.logo = logo;
			return this;
		}
		
		/**
		 * Each call creates a new Company from the builder's current values, so the builder can be
		 * changed and built again.
		 */
		public Company build() {
			return new Company(this);
		}
		
		public String getLogo() {
			return logo;
		}
	}
	
	/**
	 * All fields are final, and the favorite state is not kept here but looked up in the private
	 * database on each call.
	 */
	private final String id, name, address, city, zipCode, phone, fax, country, eMail, webAddress, infoText, hallName, standName, parentId, persistentId, logo;
	
	private Company(final Builder builder) {
		this.id = builder.id;
		// Pipe characters in the name become line breaks, e.g. "Alpha|Beta" is stored as
		// "Alpha\nBeta". The name must not be null here, or replaceAll throws a
		// NullPointerException.
		this.name = builder.name.replaceAll("\\|", "\n");
		this.address = builder.address;
		this.city = builder.city;
		this.zipCode = builder.zipCode;
		this.country = builder.country;
		this.phone = builder.phone;
		this.fax = builder.fax;
		this.eMail = builder.eMail;
		this.webAddress = builder.webAddress;
		this.infoText = builder.infoText;
		this.hallName = builder.hallName;
		this.standName = builder.standName;
		this.parentId = builder.parentId;
		this.persistentId = builder.persistentId;
		this.logo = builder.logo;
	}
	
	public String getTitle() {
		return name;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getZipCode() {
		return zipCode;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getFax() {
		return fax;
	}
	
	public String getEmail() {
		return eMail;
	}
	
	public String getWebAddress() {
		return webAddress;
	}
	
	public String getInfoText() {
		return infoText;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Only the street is null-guarded; it yields "" so that getAddress can test it for emptiness.
	 */
	public String getStreet() {
		return ( address == null ? "" : address );
	}
	
	/**
	 * Joins street, zip code, city and country, with a comma only after a non-empty street, then
	 * trims. For "Main St 1", "12345", "Town", "DE" this gives "Main St 1, 12345 Town DE". With an
	 * empty street it gives "12345 Town DE", and with all parts empty the two spaces trim away to
	 * "".
	 */
	public String getAddress() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(getStreet());
		sb.append(("".equals(getStreet())) ? "" : ", ");
		sb.append(getZipCode());
		sb.append(" ");
		sb.append(getCity());
		sb.append(" ");
		sb.append(getCountry());
		
		return sb.toString().trim();
	}
	
	public String getHallName() {
		return hallName;
	}

	public String getStandName() {
		return standName;
	}
	
	@Override
	public void setFavorite(final boolean fav) {
		// Writes only when the requested state differs from the stored one. Repeated calls
		// therefore neither add a second row, which isFavorite would reject, nor issue a needless
		// delete.
		if (this.isFavorite() != fav) {
			if (fav) {
				// The s_order column receives the company name with double and single quotes
				// stripped. Both values pass through sqlEscapeString, which quotes them as SQL
				// string literals.
				PrivateDbDAO.INSTANCE.executeRawStatement("INSERT INTO favorites (company_id,s_order) VALUES("+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId))+" ,"+DatabaseUtils.sqlEscapeString(name.replace("\"", "").replace("'", ""))+")");
			} else {
				PrivateDbDAO.INSTANCE.executeRawStatement("DELETE FROM favorites WHERE favorites.company_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
			}
		}
	}

	/**
	 * Counts the favorites rows for this persistentId: zero means not a favorite, one means
	 * favorite, and more than one throws SQLiteConstraintException instead of returning.
	 */
	@Override
	public boolean isFavorite() {
		final long numberFavorites = PrivateDbDAO.INSTANCE.getCount("SELECT count(*) FROM favorites where favorites.company_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
		if (numberFavorites < 1) {
			return false;
		} else if (numberFavorites == 1) {
			return true;
		} else {
			throw new SQLiteConstraintException("Only one favorite per entity allowed");
		}
	}

	@Override
	public List<Stand> getLocations() {
		// Looks up stands by the company id, not by persistentId.
		return PublicDbDAO.INSTANCE.getStandsByCompanyID(this.id);
	}

	public String getParentId() {
		return parentId;
	}

	@Override
	public String getPersistentId() {
		return persistentId;
	}

	/**
	 * Returns a Firma that carries only the persistentId; every other field is left unset.
	 */
	@Override
	public EyeGuideEntity asEyeGuideEntity() throws JSONException {
		Firma firma = new Firma();
		firma.setPersistentId(this.persistentId);
		return firma;
	}
	
	public String getLogo() {
		return logo;
	}
	
	/**
	 * Generates a company object from a database cursor or from a Firma object.
	 * @param o cursor or Firma
	 * @return Company
	 */
	public static Company getCompany(Object o) {
		Company result;
		if (o instanceof Cursor) {
			Cursor cursor = (Cursor) o;
			result = getCompanyCursor(cursor);
		} else if (o instanceof Firma) {
			Firma firma = (Firma) o;
			result = getCompanyFirma(firma);
		} else {
			// A null argument fails both instanceof tests and reaches o.getClass(), so it ends in
			// a NullPointerException rather than this exception.
			throw new IllegalArgumentException("Not supported: "+o.getClass().getName());
		}
		return result;
	}
	
	/**
	 * Reads each column by name through CommonTools. Pipes in INFO become "<br>" tags here, while
	 * pipes in NAME become newlines later, in the constructor.
	 */
	private static Company getCompanyCursor(Cursor cursor) {
		return new Company.Builder(CommonTools.getString(cursor, "ID"), CommonTools.getString(cursor, "NAME"))
							.infoText(CommonTools.getString(cursor, "INFO").replaceAll("\\|", "<br>"))
							.country(CommonTools.getString(cursor, "LAND"))
							.city(CommonTools.getString(cursor, "STADT"))
							.phone(CommonTools.getString(cursor, "TELEFON"))
							.webAddress(CommonTools.getString(cursor, "WEB"))
							.eMail(CommonTools.getString(cursor, "EMAIL"))
							.fax(CommonTools.getString(cursor, "FAX"))
							.zipCode(CommonTools.getString(cursor, "PLZ"))
							.address(CommonTools.getString(cursor, "ADRESSE"))
							.hallName(CommonTools.getString(cursor, "HALLE"))
							.standName(CommonTools.getString(cursor, "STAND"))
							.parentId(CommonTools.getString(cursor, "PARENT_ID"))
							.persistentId(CommonTools.getString(cursor, "PERSISTENTE_ID"))
							.logo(CommonTools.getString(cursor, "LOGO"))
							.build();
	}
	
	/**
	 * The logo is not copied from the Firma, so it keeps the builder default "". The info text is
	 * taken as it is, without the pipe-to-"<br>" conversion done for cursors.
	 */
	private static Company getCompanyFirma(Firma firma) {
		return new Company.Builder(firma.getId(), firma.getName())
		.address(firma.getAddress())
		.city(firma.getCity())
		.country(firma.getCountry())
		.eMail(firma.geteMail())
		.fax(firma.getFax())
		.hallName(firma.getHallName())
		.infoText(firma.getInfoText())
		.parentId(firma.getParentId())
		.persistentId(firma.getPersistentId())
		.phone(firma.getPhone())
		.standName(firma.getStandName())
		.webAddress(firma.getWebAddress())
		.zipCode(firma.getZipCode())
		.build();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Company other = (Company) obj;
		// Compares persistentId only and treats two null ids as equal; the class check above keeps
		// a Company from equalling an instance of any other class.
		if (persistentId == null) {
			if (other.persistentId != null) {
				return false;
			}
		} else if (!persistentId.equals(other.persistentId)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash uses only persistentId, matching equals: 71 * 5 plus its hash, so a null id
		// gives 355.
		final int prime = 71;
		int result = 5;
		result = prime * result + ((persistentId == null) ? 0 : persistentId.hashCode());
		return result;
	}
}
