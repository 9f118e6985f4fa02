package framework.database.vender.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import framework.database.vender.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * A row of its class's table: the @Column fields plus the "Id" row id. DataBaseModel-typed fields
 * are stored as their toJson() text.
 */
public abstract class Model {

	private Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** Inserts the row, or replaces the row with the same Id or the same values in the unique columns. */
	public final Long save() {
		SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
		List<Field> fields = ActiveAndroid.columns(getClass());
		StringBuilder names = new StringBuilder("Id");
		StringBuilder marks = new StringBuilder("?");
		Object[] args = new Object[fields.size() + 1];
		args[0] = mId;
		try {
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				Object value = field.get(this);
				if (value instanceof DataBaseModel) {
					value = ((DataBaseModel) value).toJson().toString();
				}
				names.append(", \"").append(field.getAnnotation(Column.class).name()).append('"');
				marks.append(", ?");
				args[i + 1] = value;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO \"" + ActiveAndroid.tableName(getClass())
				+ "\" (" + names + ") VALUES (" + marks + ")");
		for (int i = 0; i < args.length; i++) {
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
		}
		mId = statement.executeInsert();
		statement.close();
		return mId;
	}

	/** Fills the row id and the @Column fields from the cursor's current row. */
	public final void loadFromCursor(Cursor cursor) {
		try {
			mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : ActiveAndroid.columns(getClass())) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(this, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(this, cursor.getLong(index));
				} else if (type == double.class || type == Double.class) {
					field.set(this, cursor.getDouble(index));
				} else if (type == float.class || type == Float.class) {
					field.set(this, cursor.getFloat(index));
				} else if (DataBaseModel.class.isAssignableFrom(type)) {
					DataBaseModel value = null;
					if (!cursor.isNull(index)) {
						value = (DataBaseModel) type.newInstance();
						value.fromJson(new JSONObject(cursor.getString(index)));
					}
					field.set(this, value);
				} else {
					field.set(this, cursor.getString(index));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
