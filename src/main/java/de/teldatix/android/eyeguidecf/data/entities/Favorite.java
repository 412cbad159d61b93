/*
 * Holds one row of the favorites table as six boxed integers, built from a cursor by getFavorite;
 * it only carries values and does not touch the database itself.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;

/**
 * Entity which represents a favorite from a favorites overview in database.
 */
public class Favorite {
	private final Integer id;
	private final Integer lecture_id;
	private final Integer company_id;
	private final Integer product_id;
	private final Integer stand_id;
	private final Integer person_id;

	public Favorite(Integer id, Integer lecture_id, Integer company_id,
			Integer product_id, Integer stand_id, Integer person_id) {
		this.id = id;
		this.lecture_id = lecture_id;
		this.company_id = company_id;
		this.product_id = product_id;
		this.stand_id = stand_id;
		this.person_id = person_id;
	}

	public Integer getId() {
		return id;
	}

	public Integer getLecture_id() {
		return lecture_id;
	}

	public Integer getCompany_id() {
		return company_id;
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public Integer getStand_id() {
		return stand_id;
	}

	public Integer getPerson_id() {
		return person_id;
	}

	/**
	 * Reads each column by name with getInt. The primitive results are autoboxed, so objects built
	 * here hold numbers rather than null.
	 */
	public static Favorite getFavorite(Cursor cursor) {
		return new Favorite(cursor.getInt(cursor.getColumnIndex("_id")), cursor
				.getInt(cursor.getColumnIndex("lecture_id")), cursor
				.getInt(cursor.getColumnIndex("company_id")), cursor
				.getInt(cursor.getColumnIndex("product_id")), cursor
				.getInt(cursor.getColumnIndex("stand_id")), cursor
				.getInt(cursor.getColumnIndex("person_id")));
	}
}
