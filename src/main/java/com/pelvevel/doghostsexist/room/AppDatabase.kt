package com.pelvevel.doghostsexist.room

import a0.j0_2
import com.pelvevel.doghostsexist.App
import com.pelvevel.doghostsexist.R
import e0.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scopes.ScopeProvider
import words.WordDao
import words.WordEntity

abstract class AppDatabase: j0_2() {

    abstract fun getWordDao(): WordDao

    // Seeds the word table from the string array resources when the database is first created
    class AppDatabaseCallback : j0_2.b_2() {
        /**
         * Resolved when the callback is constructed, so App.onCreate must already have assigned
         * the instance or getInstance() throws.
         */
        private val scope: CoroutineScope = p4.b_2.a(App.getInstance(), ScopeProvider::class.java).getScope()

        override fun a(db: g_2) {
            super.a(db)
            // Insertion runs asynchronously, so this returns before any words exist; queries made
            // right after creation can see an empty table.
            scope.launch(Dispatchers.IO) {
                val resources = App.getInstance().resources
                val words: MutableList<String> = ArrayList()

                val nameResId = resources.getStringArray(R.array.names)
                words.addAll(nameResId)

                val verbResId = resources.getStringArray(R.array.verbs)
                words.addAll(verbResId)

                val nounResId = resources.getStringArray(R.array.nouns)
                words.addAll(nounResId)

                val phrasesResId = resources.getStringArray(R.array.phrases)
                words.addAll(phrasesResId)

                val wordEntities = words.map {
                    WordEntity(it)
                }

                DatabaseHolder.getDatabase().getWordDao().insertAll(wordEntities)
            }
        }
    }
}
