/*
 * Builds and opens an SQLite database through Room that holds one table, `videos`, and hands out
 * the single shared DAO for it. createOpenHelper wraps a RoomOpenHelper delegate in the configured
 * open-helper factory, and the factory then drives the delegate's methods: create tables on a new
 * file, check the schema, set mDatabase on open and pass each event on to the registered
 * callbacks. createInvalidationTracker watches `videos` for changes. clearAllTables empties that
 * table and compacts the file. getVideoItemDao creates its DAO only once, however many threads
 * call it.
 */
package com.galbelix.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.database.dao.VideoItemDao;
import com.galbelix.database.dao.VideoItemDaoImpl;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of AppDatabase with the single table `videos`. Every method first offers the
 * call to PatchProxy, and when the result reports isSupported that result is returned and the body
 * is skipped. Each AppMethodBeat.i is paired with an AppMethodBeat.o on every exit, including
 * throws.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Used by every PatchProxy.proxy call in the outer class; the anonymous delegate below
     * declares a separate field of the same name for its own calls.
     */
    public static ChangeQuickRedirect sPatchRedirect;
    /**
     * Volatile so the unlocked null check in getVideoItemDao sees a DAO that was fully built
     * inside the synchronized block.
     */
    private volatile VideoItemDao videoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration database) {
        AppMethodBeat.i(19499);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{database}, this, sPatchRedirect, false, 7341, new Class[]{DatabaseConfiguration.class}, SupportSQLiteOpenHelper.class);
        // An isSupported result skips all schema setup, so no RoomOpenHelper or factory helper is
        // created on that path.
        if (proxy.isSupported) {
            SupportSQLiteOpenHelper result = (SupportSQLiteOpenHelper) proxy.result;
            AppMethodBeat.o(19499);
            return result;
        }
        // Schema version 5. Changing the `videos` table needs a new version and hash together with
        // a migration, or opening the existing file fails.
        RoomOpenHelper _openHelper = new RoomOpenHelper(database, new RoomOpenHelper.Delegate(5) {
            public static ChangeQuickRedirect sPatchRedirect;

            // Runs only for a new file: it creates `videos`, keyed by the text videoId with two
            // non-null integer columns, and then room_master_table holding the identity hash in
            // row id 42, which RoomOpenHelper reads back on later opens to detect a schema
            // mismatch.
            public void createAllTables(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19504);
                if (PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7345, new Class[]{SupportSQLiteDatabase.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19504);
                    return;
                }
                _db.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`videoId` TEXT NOT NULL, `endpoint` INTEGER NOT NULL, `viewTime` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE lets a repeat run overwrite row 42 instead of failing on the
                // primary key.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '855d1bc49b17078a2a035eb48ff1962a')");
                AppMethodBeat.o(19504);
            }

            // Room calls this for a destructive migration. It drops only `videos`, leaves
            // room_master_table in place, then calls onDestructiveMigration on each callback in
            // list order; a null mCallbacks means none are registered and the loop is skipped.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19505);
                if (PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7346, new Class[]{SupportSQLiteDatabase.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19505);
                    return;
                }
                _db.execSQL("DROP TABLE IF EXISTS `videos`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
                    }
                }
                AppMethodBeat.o(19505);
            }

            // Only forwards to callbacks, because the tables were already made in createAllTables.
            public void onCreate(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19506);
                if (PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7347, new Class[]{SupportSQLiteDatabase.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19506);
                    return;
                }
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
                AppMethodBeat.o(19506);
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19507);
                if (PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7348, new Class[]{SupportSQLiteDatabase.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19507);
                    return;
                }
                // mDatabase is assigned before the invalidation tracker is set up and before any
                // callback runs, so both already see the open connection.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
                AppMethodBeat.o(19507);
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19508);
                if (PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7349, new Class[]{SupportSQLiteDatabase.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19508);
                    return;
                }
                // Removes any FTS sync triggers before migrations run, so they do not fire during
                // migration steps.
                DBUtil.dropFtsSyncTriggers(_db);
                AppMethodBeat.o(19508);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected shape of `videos` and compares it with what TableInfo.read finds
            // in the file. On a mismatch it returns an invalid result whose message prints the
            // expected and found shapes, for example when the file stores `endpoint` as TEXT
            // instead of INTEGER.
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                AppMethodBeat.i(19509);
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, sPatchRedirect, false, 7350, new Class[]{SupportSQLiteDatabase.class}, RoomOpenHelper.ValidationResult.class);
                if (proxy.isSupported) {
                    RoomOpenHelper.ValidationResult result = (RoomOpenHelper.ValidationResult) proxy.result;
                    AppMethodBeat.o(19509);
                    return result;
                }
                HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<>(3);
                // The arguments are name, type, not-null, and primary-key position (1 for videoId,
                // 0 for the two columns outside the key), followed by a null default value.
                _columnsVideo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, (String) null, 1));
                _columnsVideo.put("endpoint", new TableInfo.Column("endpoint", "INTEGER", true, 0, (String) null, 1));
                _columnsVideo.put("viewTime", new TableInfo.Column("viewTime", "INTEGER", true, 0, (String) null, 1));
                // The expected table has no foreign keys and no indices, both given as empty sets.
                HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVideo = new HashSet<>(0);
                TableInfo _infoVideo = new TableInfo("videos", _columnsVideo, _foreignKeysVideo, _indicesVideo);
                TableInfo _existingVideo = TableInfo.read(_db, "videos");
                if (!_infoVideo.equals(_existingVideo)) {
                    RoomOpenHelper.ValidationResult validationResult = new RoomOpenHelper.ValidationResult(false, "videos(com.galbelix.database.entity.VideoItemEntity).\n Expected:\n" + _infoVideo + "\n Found:\n" + _existingVideo);
                    AppMethodBeat.o(19509);
                    return validationResult;
                }
                RoomOpenHelper.ValidationResult validationResult2 = new RoomOpenHelper.ValidationResult(true, (String) null);
                AppMethodBeat.o(19509);
                return validationResult2;
            }
        }, "855d1bc49b17078a2a035eb48ff1962a", "fd5cdd1ea74b9890457d4f44143cff0e");
        // The configuration's context and name are passed to the factory, and _openHelper is
        // installed as the callback, so every create, open and migrate event of the returned
        // helper reaches the delegate above.
        SupportSQLiteOpenHelper result2 = database.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(database.context).name(database.name).callback(_openHelper).build());
        AppMethodBeat.o(19499);
        return result2;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        AppMethodBeat.i(19500);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, sPatchRedirect, false, 7342, new Class[0], InvalidationTracker.class);
        if (proxy.isSupported) {
            InvalidationTracker result = (InvalidationTracker) proxy.result;
            AppMethodBeat.o(19500);
            return result;
        }
        // Only `videos` is tracked. The empty maps mean no shadow tables and no views.
        InvalidationTracker result2 = new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "videos");
        AppMethodBeat.o(19500);
        return result2;
    }

    /**
     * Must run off the main thread, because assertNotMainThread rejects a main-thread call. Rows
     * are deleted inside a transaction. The finally block always ends that transaction, then
     * forces a full WAL checkpoint, and runs VACUUM only when the connection is no longer in a
     * transaction, because SQLite refuses VACUUM inside one, as happens when this is called within
     * an outer transaction.
     */
    public void clearAllTables() {
        AppMethodBeat.i(19501);
        if (PatchProxy.proxy(new Object[0], this, sPatchRedirect, false, 7343, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19501);
            return;
        }
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `videos`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The cursor is closed at once; only the checkpoint's side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
            AppMethodBeat.o(19501);
        }
    }

    @Override
    public VideoItemDao getVideoItemDao() {
        VideoItemDao videoItemDao;
        AppMethodBeat.i(19502);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, sPatchRedirect, false, 7344, new Class[0], VideoItemDao.class);
        if (proxy.isSupported) {
            VideoItemDao result = (VideoItemDao) proxy.result;
            AppMethodBeat.o(19502);
            return result;
        } else if (this.videoDao != null) {
            VideoItemDao videoItemDao2 = this.videoDao;
            AppMethodBeat.o(19502);
            return videoItemDao2;
        } else {
            synchronized (this) {
                try {
                    if (this.videoDao == null) {
                        this.videoDao = new VideoItemDaoImpl(this);
                    }
                    videoItemDao = this.videoDao;
                } catch (Throwable th) {
                    AppMethodBeat.o(19502);
                    throw th;
                }
            }
            AppMethodBeat.o(19502);
            return videoItemDao;
        }
    }
}
