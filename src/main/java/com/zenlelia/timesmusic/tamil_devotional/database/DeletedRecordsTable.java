/*
 * ORMLite entity pairing a track id with the time of its deletion as a long.
 */
package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Records deleted on the device. */
@DatabaseTable(tableName = "DeletedRecordsTable")
public class DeletedRecordsTable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String trackid;
	@DatabaseField
	public long deletedon;
}
