#!/usr/bin/env python3
# Builds src/main/assets/HomeFragment.db, the app's starting catalog, from the gateway stand-in's data
# (stubs/gateway/data): the first two programs with their songs and caller-tune codes, and the banners.
import os, sqlite3
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OPERATORS = ['Airtel', 'Vodafone', 'IDEA', 'Aircel', 'Docomo', 'Reliance', 'BSNL', 'MTS', 'MTNL', 'Uninor']
TABLES = {  # as the ORMLite classes in database/ define them
	'SongTable': 'trackid title songurl artist imageurl imageurl2 duration youtubeurl programid seqno song_favourite',
	'PlayerQTable': 'trackid title songurl artist imageurl imageurl2 duration seqno song_favourite',
	'ProgrammedListTable': 'listtype:INTEGER seqno:INTEGER programid title imageurl grid tracktype',
	'CRBTTable': 'trackid ' + ' '.join(o.lower() for o in OPERATORS),
	'DownloadQueueTable': 'trackid title songurl artist imageurl addedon:BIGINT type status:INTEGER',
	'DeletedRecordsTable': 'trackid deletedon:BIGINT'}

def records(name):
	with open(os.path.join(ROOT, 'stubs/gateway/data', name), encoding='utf-8') as f:
		return [dict(field.split('=', 1) for field in line.rstrip('\n').split('\t')) for line in f if line.strip()]

out = os.path.join(ROOT, 'src/main/assets/HomeFragment.db')
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
	os.remove(out)
db = sqlite3.connect(out)
db.execute('CREATE TABLE android_metadata (locale TEXT)')
db.execute('INSERT INTO android_metadata VALUES (?)', ('en_US',))
for table, columns in TABLES.items():
	cols = [c.split(':') + ['VARCHAR'] for c in columns.split()]
	db.execute('CREATE TABLE `%s` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, %s)' % (table, ', '.join('`%s` %s' % (c[0], c[1]) for c in cols)))
tracks = records('tracks.txt')
for seq, p in enumerate(records('programs.txt')[:2]):
	db.execute('INSERT INTO ProgrammedListTable (listtype, seqno, programid, title, imageurl, tracktype) VALUES (1, ?, ?, ?, ?, ?)',
		(seq, p['programid'], p['title'], p['image'], p['tracktype']))
	for n, t in enumerate(t for t in tracks if t['programid'] == p['programid']):
		db.execute('INSERT INTO SongTable (trackid, title, songurl, artist, imageurl, imageurl2, duration, youtubeurl, programid, seqno)'
			' VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', (t['trackid'], t['title'], t['songurl'], t['artist'], t['image'], t['image2'],
			t['duration'], t['youtube'], p['programid'], str(n)))
		offered = [o for o in OPERATORS if 'CRBT_' + o in t]  # the first one's code ships; '' = ask the gateway (CRBT1)
		if offered:
			db.execute('INSERT INTO CRBTTable (trackid, %s) VALUES (?%s)' % (', '.join(o.lower() for o in OPERATORS), ', ?' * len(OPERATORS)),
				[t['trackid']] + [(t['CRBT_' + o] if o == offered[0] else '') if o in offered else None for o in OPERATORS])
for seq, b in enumerate(records('banners.txt')):
	db.execute('INSERT INTO ProgrammedListTable (listtype, seqno, title, imageurl, grid) VALUES (2, ?, ?, ?, ?)',
		(seq, b['title'], b['image'], b['grid']))
db.execute('PRAGMA user_version = 1')
db.commit()
db.close()
