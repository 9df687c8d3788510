/*
 * Keeps user profiles in a one-table SQLite database, one row per userid, through a single shared
 * helper tied to the application context. saveUser writes a row and replaces any row with the same
 * userid. getUser reads a row back into a UserInfo, whose fields stay unset when no row matches.
 */
package com.norrorix.work.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrorix.work.store.bean.UserInfo;

/**
 * The logged-in user, kept in SQLite.
 */
public class UserDao extends SQLiteOpenHelper {

    private static UserDao instance;
    private final Context appContext;

    private UserDao(Context appContext) {
        super(appContext, "norrorix_user.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized UserDao getInstance(Context context) {
        // Holding the application context rather than an activity keeps the shared helper from
        // referring to a screen that has been closed.
        Context appContext = context.getApplicationContext();
        // A different application context replaces the helper, so later calls use a helper opened
        // on the new context.
        if (instance == null || instance.appContext != appContext) {
            instance = new UserDao(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userid is the primary key, which is what lets INSERT OR REPLACE overwrite an existing
        // user's row.
        db.execSQL("CREATE TABLE user (userid TEXT PRIMARY KEY, realuserid TEXT, name TEXT, sex TEXT,"
                + " phone TEXT, wx TEXT, headimg TEXT, headimgpre TEXT, headimgpath TEXT, identity INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // the saved user, or an empty UserInfo when there is none
    public UserInfo getUser(String userId) {
        UserInfo user = new UserInfo();
        // The column order here fixes the indexes 0 to 9 that are read below.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT userid, realuserid, name, sex, phone, wx,"
                + " headimg, headimgpre, headimgpath, identity FROM user WHERE userid = ?", new String[]{userId});
        if (cursor.moveToFirst()) {
            user.mUserId = cursor.getString(0);
            user.mRealUserId = cursor.getString(1);
            user.mName = cursor.getString(2);
            user.mSex = cursor.getString(3);
            user.mPhone = cursor.getString(4);
            user.mWeChat = cursor.getString(5);
            user.mAvatarImage = cursor.getString(6);
            user.mAvatarImagePre = cursor.getString(7);
            user.mAvatarImagePath = cursor.getString(8);
            user.mIdentity = cursor.getInt(9);
        }
        // The cursor is closed on both the found and the not-found path.
        cursor.close();
        return user;
    }

    public void saveUser(UserInfo user) {
        // Values bind in the order of the column list, and mIdentity goes into the INTEGER column.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO user (userid, realuserid, name, sex, phone, wx,"
                + " headimg, headimgpre, headimgpath, identity) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{user.mUserId, user.mRealUserId, user.mName, user.mSex, user.mPhone, user.mWeChat,
                        user.mAvatarImage, user.mAvatarImagePre, user.mAvatarImagePath, user.mIdentity});
    }
}
