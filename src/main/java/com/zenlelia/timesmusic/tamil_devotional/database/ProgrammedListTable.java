/*
 * ORMLite entity for one entry of the program or banner list. DownloadServicesImages8 deletes a
 * list type's rows and reinserts them, with seqno set to the entry's position in the gateway's
 * answer.
 */
package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The programs (listtype Constants.PROGRAM_LIST) and the banners (Constants.BANNER_LIST). */
@DatabaseTable(tableName = "ProgrammedListTable")
public class ProgrammedListTable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public int listtype;
	@DatabaseField
	public int seqno;
	@DatabaseField
	public String programid;
	@DatabaseField
	public String title;
	@DatabaseField
	public String imageurl;
	@DatabaseField
	public String grid;
	@DatabaseField
	public String tracktype;
}
