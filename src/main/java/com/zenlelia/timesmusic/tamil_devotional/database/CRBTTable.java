/*
 * ORMLite entity holding one track's caller-tune codes, one string column per operator. codes()
 * and setCode both map an operator index to a column in OPERATORS order, so ReemParser can fill a
 * row by looping over OPERATORS and passing the loop index.
 */
package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Caller-tune codes of a track, one column per operator. */
@DatabaseTable(tableName = "CRBTTable")
public class CRBTTable {
	/** The operators in the order of SongListAdapter.makeAlertDialog, and so of the columns. */
	public static final String[] OPERATORS = { "Airtel", "Vodafone", "IDEA", "Aircel", "Docomo", "Reliance", "BSNL",
			"MTS", "MTNL", "Uninor" };

	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * ReemParser finds the existing row by this track id before setting codes.
	 */
	@DatabaseField
	public String trackid;
	@DatabaseField
	public String airtel;
	@DatabaseField
	public String vodafone;
	@DatabaseField
	public String idea;
	@DatabaseField
	public String aircel;
	@DatabaseField
	public String docomo;
	@DatabaseField
	public String reliance;
	@DatabaseField
	public String bsnl;
	@DatabaseField
	public String mts;
	@DatabaseField
	public String mtnl;
	@DatabaseField
	public String uninor;

	/**
	 * Returns the codes in OPERATORS order; a column never set is null.
	 */
	public String[] codes() {
		return new String[] { airtel, vodafone, idea, aircel, docomo, reliance, bsnl, mts, mtnl, uninor };
	}

	/**
	 * Indexes 0 to 8 pick their own column. Every other value, 9 or an out-of-range one such as -1
	 * or 10, writes the last column.
	 */
	public void setCode(int operator, String code) {
		switch (operator) {
		case 0: airtel = code; break;
		case 1: vodafone = code; break;
		case 2: idea = code; break;
		case 3: aircel = code; break;
		case 4: docomo = code; break;
		case 5: reliance = code; break;
		case 6: bsnl = code; break;
		case 7: mts = code; break;
		case 8: mtnl = code; break;
		default: uninor = code;
		}
	}
}
