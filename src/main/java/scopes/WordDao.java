package scopes;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface WordDao {
  /**
   * The words not spoken yet.
   */
  @Query("SELECT * FROM words WHERE hasBeenUsed = 0")
  LiveData<List<WordEntry>> getAll();

  @Update
  void save(WordEntry word);

  @Insert
  void insertAll(List<WordEntry> words);

  /**
   * Marks every word unused again, so the list refills once all were spoken.
   */
  @Query("UPDATE words SET hasBeenUsed = 0")
  void populate();
}
