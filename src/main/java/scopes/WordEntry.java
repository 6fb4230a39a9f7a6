package scopes;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A word of the dictionary; state 1 once it has been spoken.
 */
@Entity(tableName = "words")
public class WordEntry {
  @PrimaryKey(autoGenerate = true)
  public int id;

  public String word;

  @ColumnInfo(name = "hasBeenUsed")
  public int state;

  public WordEntry(String word) {
    this.word = word;
  }
}
