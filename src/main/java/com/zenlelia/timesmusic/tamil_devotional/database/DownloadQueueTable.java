/*
 * ORMLite entity for one download. DownloadServices8 takes the status-0 row with the lowest id as
 * the next download, finds rows by songurl, and sets status 1 once the file is in place.
 */
package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Songs queued for download (status 0) and downloaded (status 1). */
@DatabaseTable(tableName = "DownloadQueueTable")
public class DownloadQueueTable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String trackid;
	@DatabaseField
	public String title;
	@DatabaseField
	public String songurl;
	@DatabaseField
	public String artist;
	@DatabaseField
	public String imageurl;
	@DatabaseField
	public long addedon;
	@DatabaseField
	public String type;
	@DatabaseField
	public int status;
}
