/*
 * Stores and reads VideoItemEntity rows in a Room `videos` table with columns videoId, endpoint
 * and viewTime. Writes reuse a compiled insert-or-replace adapter and a shared delete statement,
 * each run inside its own transaction. Reads build a one-off RoomSQLiteQuery, run it through
 * DBUtil.query and turn each cursor row into a VideoItemEntity by looking columns up by name.
 * Every public method first asks PatchProxy whether a replacement is active and, if so, returns
 * that result without touching the database. Every exit path closes its AppMethodBeat.i call with
 * AppMethodBeat.o using the same id.
 */
package com.galbelix.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.database.entity.VideoItemEntity;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoItemDaoImpl implements VideoItemDao {
  // Passed to each PatchProxy.proxy call in this class; the anonymous insertion adapter declares
  // its own field of the same name, and its bindEntity uses that one instead.
  public static ChangeQuickRedirect patchRedirect;

  private final RoomDatabase database;

  // Compiled once and reused by every insert call; because the SQL is INSERT OR REPLACE, a row
  // that hits a key or unique conflict replaces the stored row instead of failing.
  private final EntityInsertionAdapter<VideoItemEntity> insertionAdapter;

  // Acquired and released around each deleteAll call so the compiled DELETE can be reused rather
  // than prepared again.
  private final SharedSQLiteStatement deleteAllStatement;

  public VideoItemDaoImpl(RoomDatabase database) {
    super();
    AppMethodBeat.i(19518);
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      public static ChangeQuickRedirect patchRedirect;
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `videos` (`videoId`,`endpoint`,`viewTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object obj) {
        AppMethodBeat.i(19524);
        // Casts the object handed in by the adapter; anything that is not a VideoItemEntity fails
        // here with ClassCastException.
        bindEntity(stmt, (VideoItemEntity) obj);
        AppMethodBeat.o(19524);
      }

      public void bindEntity(SupportSQLiteStatement stmt, VideoItemEntity value) {
        AppMethodBeat.i(19523);
        if (PatchProxy.proxy(new Object[]{stmt, value}, this, patchRedirect, false, 7360, new Class[]{SupportSQLiteStatement.class, VideoItemEntity.class}, Void.TYPE).isSupported) {
          AppMethodBeat.o(19523);
          return;
        }
        // Placeholder indexes 1 to 3 follow the column order in createQuery; a null id is bound as
        // SQL NULL rather than passed to bindString.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        stmt.bindLong(2, value.getEndpoint());
        stmt.bindLong(3, value.getViewTime());
        AppMethodBeat.o(19523);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videos";
        return _query;
      }
    };
    AppMethodBeat.o(19518);
  }

  @Override
  public void insert(VideoItemEntity video) {
    AppMethodBeat.i(19519);
    if (PatchProxy.proxy(new Object[]{video}, this, patchRedirect, false, 7356, new Class[]{VideoItemEntity.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19519);
      return;
    }
    // Room's check that the caller is not inside a suspending transaction, made before the
    // blocking transaction begins.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(video);
      // Only reached when insert did not throw, so the endTransaction in finally commits on
      // success and rolls back otherwise.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      AppMethodBeat.o(19519);
    }
  }

  @Override
  public void deleteAll() {
    AppMethodBeat.i(19520);
    if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7357, new Class[0], Void.TYPE).isSupported) {
      AppMethodBeat.o(19520);
      return;
    }
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is given back even if executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
      AppMethodBeat.o(19520);
    }
  }

  @Override
  public VideoItemEntity findById(String videoId) {
    AppMethodBeat.i(19521);
    ChangeQuickRedirect patchRedirect = VideoItemDaoImpl.patchRedirect;
    Class[] clsArr = {String.class};
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{videoId}, this, patchRedirect, false, 7358, clsArr, VideoItemEntity.class);
    if (proxy.isSupported) {
      VideoItemEntity videoItemEntity = (VideoItemEntity) proxy.result;
      AppMethodBeat.o(19521);
      return videoItemEntity;
    }
    // Limit 1 keeps at most one row; a null id binds NULL, and `videoId = NULL` matches no row in
    // SQL, so findById(null) returns null.
    final String _sql = "Select * from videos WHERE videoId = ? Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are found by name, so the order that Select * returns does not matter; a missing
      // column throws instead of reading the wrong field.
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
      final int _cursorIndexOfViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "viewTime");
      final VideoItemEntity _result;
      // An empty cursor makes moveToFirst false, so an unknown id gives null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpEndpoint;
        _tmpEndpoint = _cursor.getLong(_cursorIndexOfEndpoint);
        final long _tmpViewTime;
        _tmpViewTime = _cursor.getLong(_cursorIndexOfViewTime);
        _result = new VideoItemEntity(_tmpVideoId,_tmpEndpoint,_tmpViewTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including a failed column lookup, so the cursor is closed and the
      // pooled query returned.
      _cursor.close();
      _statement.release();
      AppMethodBeat.o(19521);
    }
  }

  @Override
  public List<VideoItemEntity> getAll() {
    AppMethodBeat.i(19522);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7359, new Class[0], List.class);
    if (proxy.isSupported) {
      List<VideoItemEntity> list = (List) proxy.result;
      AppMethodBeat.o(19522);
      return list;
    }
    final String _sql = "Select * from videos";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
      final int _cursorIndexOfViewTime = CursorUtil.getColumnIndexOrThrow(_cursor, "viewTime");
      // Sized from the row count so the list does not grow while rows are copied; an empty table
      // gives an empty list, never null.
      final List<VideoItemEntity> _result = new ArrayList<VideoItemEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoItemEntity _item;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpEndpoint;
        _tmpEndpoint = _cursor.getLong(_cursorIndexOfEndpoint);
        final long _tmpViewTime;
        _tmpViewTime = _cursor.getLong(_cursorIndexOfViewTime);
        _item = new VideoItemEntity(_tmpVideoId,_tmpEndpoint,_tmpViewTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
      AppMethodBeat.o(19522);
    }
  }
}
