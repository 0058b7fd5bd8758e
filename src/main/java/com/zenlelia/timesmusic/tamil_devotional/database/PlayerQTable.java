package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The player queue, in seqno order. */
@DatabaseTable(tableName = "PlayerQTable")
public class PlayerQTable {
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
	public String imageurl2;
	@DatabaseField
	public String duration;
	@DatabaseField
	public String seqno;
	@DatabaseField
	public String song_favourite;

	public PlayerQTable() {
	}

	/** From a song row of eight fields or a player-queue row of seven (track id at index 6). */
	public PlayerQTable(String[] row, int seqno) {
		title = row[0];
		songurl = row[1];
		artist = row[2];
		imageurl = row[3];
		imageurl2 = row[4];
		duration = row[5];
		trackid = row.length == 7 ? row[6] : row[7];
		this.seqno = String.valueOf(seqno);
	}

	/** The player-queue row: title, url, artist, image, image2, duration, track id. */
	public String[] toRow() {
		return new String[] { title, songurl, artist, imageurl, imageurl2, duration, trackid };
	}
}
