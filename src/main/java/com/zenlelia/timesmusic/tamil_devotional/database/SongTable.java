package com.zenlelia.timesmusic.tamil_devotional.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A song of a program (or of a banner or notification); song_favourite is "1" for a favourite. */
@DatabaseTable(tableName = "SongTable")
public class SongTable {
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
	public String youtubeurl;
	@DatabaseField
	public String programid;
	@DatabaseField
	public String seqno;
	@DatabaseField
	public String song_favourite;

	public SongTable() {
	}

	/** From a song row of eight fields (Constants' indexes). */
	public SongTable(String[] row, String programid) {
		title = row[0];
		songurl = row[1];
		artist = row[2];
		imageurl = row[3];
		imageurl2 = row[4];
		duration = row[5];
		youtubeurl = row[6];
		trackid = row[7];
		this.programid = programid;
	}

	/** The song row: title, url, artist, image, image2, duration, YouTube id, track id. */
	public String[] toRow() {
		return new String[] { title, songurl, artist, imageurl, imageurl2, duration, youtubeurl, trackid };
	}
}
