/*
 * Creates, upgrades and clears the app's SQLite database. A single helper is opened under a fixed
 * file name at schema version 91. First creation builds one table per class in entityClasses,
 * using SQL from TableMapper. Every downgrade, and every upgrade, drops and recreates all those
 * tables, keeping profiles, accounts and each account's user. clearEntityTables empties a chosen
 * subset of tables, clears their object caches and compacts the file.
 */
package com.brinotro.xdd.yuan.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.entity.Archived;
import com.brinotro.xdd.yuan.entity.Area;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ChatExtra;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;
import com.brinotro.xdd.yuan.entity.CheckMonthlyReport;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.entity.Dictionary;
import com.brinotro.xdd.yuan.entity.Favorite;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.ForumExtra;
import com.brinotro.xdd.yuan.entity.ImageInfo;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Medaling;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteDraftFile;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.entity.Notice;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.entity.PointsOfInterest;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.Share3rdItem;
import com.brinotro.xdd.yuan.entity.Store;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.entity.TopicStoreItem;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance, which is synchronized, so every caller shares one helper.
	 */
	private static DbHelper instance;
	
	/**
	 * Each class here gets a table, made in this order by onCreate and recreateTables. clearTables
	 * walks this array, so a class missing from it is never cleared, even if the caller asks for
	 * it.
	 */
	private static final Class<?>[] entityClasses = new Class<?>[] { 
		ActivityEntity.class,
		Comment.class,
		Connection.class,
		Dictionary.class,
		Picture.class,
		Profile.class,
		User.class,
		Note.class,
		PointsOfInterest.class,
		Chat.class,
		ChatEntry.class,
		ChatExtra.class,
		Share3rdItem.class,
		Store.class,
		NoteStoreItem.class,
		Notice.class,
		ClassEntity.class,
		School.class,
		Student.class,
		Area.class,
		Account.class,
		Medal.class,
		Medaling.class,
		NoteDraftFile.class,
		ImageInfo.class,
		Favorite.class,
		Credits.class,
		CheckDailyReport.class,
		CheckMonthlyReport.class,
		Archived.class,
		PushNotification.class,
		Forum.class,
		Topic.class,
		TopicComment.class,
		TopicStoreItem.class,
		ForumExtra.class,
		Photo.class
		};
	
	private DbHelper() {
		// Raising the version number makes SQLiteOpenHelper call onUpgrade on the next open, which
		// rebuilds every table.
		super(XddApp.appContext, "XddYuan.db", null, 91);
	}
	
	public synchronized static DbHelper getInstance() {
		if(instance == null)
			instance = new DbHelper();
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// All CREATE TABLE statements run in one transaction. If one fails, the error is logged
		// and rethrown, and endTransaction without setTransactionSuccessful rolls back, so no
		// partial schema is left.
		try {
			db.beginTransaction();
			
			for(final Class<?> _class : entityClasses) {
				final String cs = TableMapper.createTableSql(_class);
				db.execSQL(cs);
		    }
		    
		    db.setTransactionSuccessful();
		    
		}catch(SQLException e) {
			Logger.error("Create Database Failed! ",e);
			throw e;
			
		}finally {
			db.endTransaction();
		}
	}
	
	private static void recreateTables(SQLiteDatabase db) {
		// Rows to keep are read before anything is dropped: every profile, every account, and the
		// user each account refers to.
		List<Profile> profiles = EntityDao.queryAllFrom(db, Profile.class);
		
		List<User> users = new ArrayList<User>();  
		List<Account> accounts = EntityDao.queryAllFrom(db, Account.class);
		for (Account account : accounts) {
			// Only users referenced by an account survive. An account whose userid has no User row
			// keeps no user.
			User user = EntityDao.findById(db, User.class, account.userid);
			if (user != null) {
				users.add(user);
			}
		}
			
		// The drop-and-create of all tables shares one transaction. A failure is logged but not
		// rethrown, and the rollback leaves the old tables in place.
		try {
			db.beginTransaction();
			for(final Class<?> _class : entityClasses) {
				
				String tableName = TableMapper.getTableName(_class);
				// IF EXISTS lets a class whose table the old schema lacked be created without an
				// error.
				String workTables = "DROP TABLE IF EXISTS " + tableName;
				db.execSQL(workTables);
				
				final String cs = TableMapper.createTableSql(_class);
				db.execSQL(cs);
		    }
		    db.setTransactionSuccessful();
		    
		}
		catch(Exception e) {
			Logger.error("Recreate Database Failed! ",e);
		}
		finally {
		    db.endTransaction();
		}

		// 确保区域能重新初始化
		XddApp.preferences.edit()
				.putLong("com.brinotro.xdd.area_data.initial.timestamp", -1).commit();
		
		// The saved rows go back through the DAOs after the new tables exist: profiles first, then
		// users, then accounts.
		for (Profile profile : profiles) {
			ProfileStore.insertInto(db, profile);
		}
		for (User user : users) {
			UserDao.insertInto(db, user);
		}
		for (Account account : accounts) {
			AccountDao.insertInto(db, account);
		}
	}
	
	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		recreateTables(db);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Logger.info("onUpgrade Database! "+oldVersion+" to "+newVersion);
		
		// With a higher old version, the rebuild runs here just as in onDowngrade.
		if (oldVersion > newVersion) {
			recreateTables(db);
		}
		else {
			// Schemas older than 13 also lose the account preferences and temporary image files.
			// For example, going from 12 to 91 rebuilds the tables and then clears
			// account.preferences.
			if (oldVersion < 13) {
				recreateTables(db);
				// start from initial, clear all data
				SharedPreferences accpref = XddApp.appContext.getSharedPreferences("account.preferences", Context.MODE_PRIVATE);
				if (accpref != null) {
					accpref.edit().clear().commit();
				}
				ImageCache.clearTempFiles();
			}
			else {
				// From 13 upward, any increase rebuilds, for example 90 to 91, so no schema is
				// migrated in place.
				if (oldVersion < newVersion) {
					recreateTables(db);
				}
			}
		}
	}
	
	/**
	 * Chooses 27 of the 37 entity tables to empty. Picture, Profile, User, PointsOfInterest,
	 * Student, Area, Account, NoteDraftFile, Archived and PushNotification keep their rows.
	 */
	public static void  clearEntityTables() {
		Set<Class<?>> tableClasses = new HashSet<Class<?>>();
		tableClasses.add(ActivityEntity.class);
		tableClasses.add(Comment.class);
		tableClasses.add(Connection.class);
		tableClasses.add(Dictionary.class);
		tableClasses.add(Note.class);
		tableClasses.add(Chat.class);
		tableClasses.add(ChatEntry.class);
		tableClasses.add(ChatExtra.class);
		tableClasses.add(Store.class);
		tableClasses.add(NoteStoreItem.class);
		tableClasses.add(Share3rdItem.class);
		tableClasses.add(Notice.class);
		tableClasses.add(ClassEntity.class);
		tableClasses.add(School.class);
		tableClasses.add(Medal.class);
		tableClasses.add(Medaling.class);
		tableClasses.add(ImageInfo.class);
		tableClasses.add(Favorite.class);
		tableClasses.add(Credits.class);
		tableClasses.add(CheckDailyReport.class);
		tableClasses.add(CheckMonthlyReport.class);
		tableClasses.add(Forum.class);
		tableClasses.add(Topic.class);
		tableClasses.add(TopicComment.class);
		tableClasses.add(TopicStoreItem.class);
		tableClasses.add(ForumExtra.class);
		tableClasses.add(Photo.class);
		clearTables(tableClasses);
	}
	
	
	/**
	 * Runs the same rebuild that upgrades use, keeping profiles, accounts and their users. The
	 * caller supplies an open, writable database.
	 */
	public static void  rebuildDatabase(SQLiteDatabase db) {
		recreateTables(db);
	}
	
	/**
	 * Membership in cs decides which tables are cleared. Each delete has its own try, so one
	 * failing table does not stop the rest. The cache for a class is cleaned right after its rows
	 * are deleted, so no cached object outlives its row.
	 */
	private static void clearTables(Set<Class<?>> cs) {
		DbHelper dbHelper = DbHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (Class<?> c : entityClasses) {
			try {
				if (cs.contains(c)) {
					String tableName = TableMapper.getTableName(c);
					String sql = "delete from " + tableName;
					db.execSQL(sql);
					ObjectCache.getInstance().cleanup(c);
				}
			} catch (Exception e) {
				Logger.error("Exception occurred while cleaning database: " + e);
			}
		}
		// The User cache is dropped even though User rows stay in the table.
		ObjectCache.getInstance().cleanup(User.class);
		// VACUUM runs after all deletes, outside any transaction, to shrink the file.
		db.execSQL("VACUUM");
	}
	
}
