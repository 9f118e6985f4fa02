/*
 * Holds one lazily opened SQLite database and the set of model classes whose tables have been
 * created since it was opened. Each CREATE statement is built by reflection from the class's
 * @Column fields. initialize must run before any database use, since getDatabase opens the file
 * through the stored context. dispose closes the database and clears the set, so the tables are
 * checked again after the next open.
 */
package framework.database.vender.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the SQLite database "Marathon.db" on first use and creates each model's table the first
 * time that model is saved or queried.
 */
public final class ActiveAndroid {

	private static Context sContext;
	private static SQLiteDatabase sDatabase;
	/**
	 * Cleared together with the database, so CREATE TABLE IF NOT EXISTS runs again against a newly
	 * opened file.
	 */
	private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

	public static synchronized void initialize(Context context) {
		dispose();
		sContext = context;
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
		}
		sDatabase = null;
		sCreated.clear();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null) {
			sDatabase = sContext.openOrCreateDatabase("Marathon.db", Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}

	/** The database, with the table of the given model created if needed. */
	public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
		SQLiteDatabase db = getDatabase();
		// add returns false for a class already seen, so the statement runs once per class for
		// each open database.
		if (sCreated.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
			StringBuilder unique = new StringBuilder();
			for (Field field : columns(type)) {
				Column column = field.getAnnotation(Column.class);
				// For userpushSwitchRequest this gives "ver" INTEGER, "uid" TEXT and so on through
				// "push_switch" INTEGER, in the field order that reflection returns.
				sql.append('"').append(column.name()).append("\" ").append(sqlType(field.getType())).append(", ");
				if (column.unique()) {
					unique.append(unique.length() > 0 ? ", \"" : "\"").append(column.name()).append('"');
				}
			}
			db.execSQL(sql.append("UNIQUE (").append(unique).append("))").toString());
		}
		return db;
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	/** The @Column fields the class declares, made accessible. */
	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		// Only int, long and double get numeric column types; every other field type, nested
		// models included, is stored as TEXT.
		if (type == int.class || type == long.class) {
			return "INTEGER";
		}
		if (type == double.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
