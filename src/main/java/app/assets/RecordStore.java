/*
 * Keeps per-level score records in a binary file of 64-byte slots. Slot 0 is a header with a
 * checksum long at byte 52 and a version int at byte 60, and level n sits in slot n. load converts
 * an older layout through writeRecords before reading, and getRecord hands out records by 1-based
 * level.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import com.badlogic.gdx.files.FileHandle;
import app.util.BinaryReader;
import app.util.BinaryWriter;

/**
 * Stores level score records in a data file
 */
@SuppressWarnings("unused")
public class RecordStore
{
	public FileHandle file;
	public Array<ScoreRecord> records;

	public static int recordStart(int recordID)
	{
		// Example: level 3 starts at byte 128 and recordEnd gives 192, the slot level 3 uses once
		// converted.
		return (recordID - 1) * 64;
	}

	public static int recordEnd(int recordID)
	{
		return (recordID - 1) * 64 + 64;
	}

	public RecordStore(String recordName)
	{
		file = MileLiaGame.getPlatform().getFile(recordName.trim());

		if (!file.exists())
		{
			// If only a name with a trailing carriage return exists, it is copied to the trimmed
			// name, which is then used.
			file = MileLiaGame.getPlatform().getFile(recordName.trim() + "\r");
			if (file.exists())
				file.copyTo(MileLiaGame.getPlatform().getFile(recordName.trim()));
			file = MileLiaGame.getPlatform().getFile(recordName.trim());
		}
	}

	public ScoreRecord getRecord(int level)
	{
		// Grows the list until it is longer than level, so level 3 on an empty list adds four and
		// returns index 2. load must run first.
		while (records.size <= level)
		{
			records.add(new ScoreRecord());
		}

		return records.get(level - 1);
	}

	public void load()
	{
		BinaryReader dataReader = new BinaryReader(file);

		if (dataReader.size() == 0)
		{
			records = new Array<ScoreRecord>(true, 16);
		}
		else
		{
			int version = dataReader.readInt(60);
			if (version != 2)
			{
				// Any version other than 2 is rewritten as version 2 and the file read again, so
				// the second pass reads the records.
				writeRecords(dataReader);
				load();	// warning: recursive calls
			}
			else
			{
				readRecords(dataReader);
			}
		}
	}

	public final void readRecords(BinaryReader dataReader)
	{
		Array<ScoreRecord> loadedRecords = new Array<ScoreRecord>(true, 16);

		final int initialOffset = 64;
		int levelIndex = 0;
		ScoreRecord record;
		int index;
		
		long fileChecksum = dataReader.readLong(52);
		long expectedChecksum = dataReader.checksum(initialOffset, 9812922);

		// if the checksum doesn't match then delete the saved level data
		if (fileChecksum != expectedChecksum)
		{
			file.delete();
			records = new Array<ScoreRecord>(true, 16);
			return;
		}
		
		for (index = initialOffset; index < dataReader.size(); index += 64)
		{
			record = new ScoreRecord();
			levelIndex++;
			// Record n is read at byte n*64, past the header: level 1 at 64, level 2 at 128.
			index = recordEnd(levelIndex);
			record.setPoints(dataReader.readInt(index + 0));
			record.setCompleted(dataReader.readBooleanOr(index + 4, false));
			record.setStars(dataReader.readInt(index + 8));

			loadedRecords.add(record);
		}

		records = loadedRecords;
	}

	public final void writeRecords(BinaryReader dataReader)
	{
		BinaryWriter dataWriter = new BinaryWriter(file);

		dataWriter.startBatch();

		dataWriter.clear();

		dataWriter.writeInt(60, 2);

		int levelIndex = 0;
		for (int index = 0; index < dataReader.size(); index += 64)
		{
			ScoreRecord record = new ScoreRecord();
			levelIndex++;
			int start = recordStart(levelIndex);
			record.setPoints(dataReader.readInt(start + 0));
			record.setCompleted(dataReader.readBooleanOr(start + 4, false));

			int end = recordEnd(levelIndex);
			dataWriter.writeInt(end + 0, record.getPoints());
			dataWriter.writeBoolean(end + 4, record.getCompleted());
		}

		int checksumOffset = 52;
		dataWriter.writeLong(checksumOffset, dataWriter.checksum(64, 9812922));

		dataWriter.endBatch();
	}
}
