/*
 * Declares the Room database, which exposes a WordDao. Its nested callback fills the word table
 * once, when the database file is first created. The callback reads four string arrays, wraps each
 * string in a WordEntry and inserts them all in one call on the application scope. The callback
 * needs App.onCreate to have run, because it resolves App.getInstance as soon as it is
 * constructed.
 */
package com.pelvevel.doghostsexist.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelvevel.doghostsexist.App
import com.pelvevel.doghostsexist.R
import entrypoint.EntryPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scopes.ScopeProvider
import scopes.WordDao
import scopes.WordEntry

abstract class AppDatabase: RoomDatabase() {

    abstract fun getWordDao(): WordDao

    // Seeds the word table from the string array resources when the database is first created
    class AppDatabaseCallback : RoomDatabase.Callback() {
        /**
         * The scope is resolved when the callback is constructed, not in onCreate, so the callback
         * must be built after App has set its instance.
         */
        private val scope: CoroutineScope = EntryPoints.getEntryPoint(App.getInstance(), ScopeProvider::class.java).scope

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // onCreate returns before the insert finishes, so a query made right after the
            // database is created may still find the table empty.
            scope.launch(Dispatchers.IO) {
                val resources = App.getInstance().resources
                val words: MutableList<String> = ArrayList()

                // Insertion order follows these calls: names, verbs, nouns, then phrases. A string
                // that appears in more than one array is added to the list once for each array.
                words.addAll(resources.getStringArray(R.array.names))
                words.addAll(resources.getStringArray(R.array.verbs))
                words.addAll(resources.getStringArray(R.array.nouns))
                words.addAll(resources.getStringArray(R.array.phrases))

                val wordEntities = words.map {
                    WordEntry(it)
                }

                // The insert goes through the DAO from DatabaseHolder, not through the db object
                // passed to onCreate.
                DatabaseHolder.INST.getDatabase().getWordDao().insertAll(wordEntities)
            }
        }
    }
}
