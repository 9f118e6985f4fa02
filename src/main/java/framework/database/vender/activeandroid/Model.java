/*
 * Maps an object to a row of its class's table by reflection over its @Column fields: save writes
 * them with INSERT OR REPLACE, and loadFromCursor reads a cursor row back into them. Both go
 * through ActiveAndroid.columns, so writing and reading use the same column names. Fetching the
 * database through the model class also makes sure its table exists.
 */
package framework.database.vender.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import framework.database.vender.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * A row of its class's table: the @Column fields. DataBaseModel-typed fields are stored as their
 * toJson() text.
 */
public abstract class Model {

	/** Inserts the row, or replaces the row with the same values in the unique columns. */
	public final void save() {
		List<Field> fields = ActiveAndroid.columns(getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Field field : fields) {
			names.append(names.length() > 0 ? ", \"" : "\"").append(field.getAnnotation(Column.class).name()).append('"');
			marks.append(marks.length() > 0 ? ", ?" : "?");
		}
		// Getting the database through the model class creates its table on first use.
		SQLiteStatement statement = ActiveAndroid.getDatabase(getClass()).compileStatement("INSERT OR REPLACE INTO \""
				+ ActiveAndroid.tableName(getClass()) + "\" (" + names + ") VALUES (" + marks + ")");
		try {
			for (int i = 0; i < fields.size(); i++) {
				Object value = fields.get(i).get(this);
				// Nested models are stored as their JSON text, which fits the TEXT column that
				// sqlType gives them.
				if (value instanceof DataBaseModel) {
					value = ((DataBaseModel) value).toJson().toString();
				}
				// SQL parameter positions start at 1.
				DatabaseUtils.bindObjectToProgram(statement, i + 1, value);
			}
		} catch (Exception e) {
			// Reflection and JSON errors are rethrown as unchecked exceptions, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
		statement.executeInsert();
		statement.close();
	}

	/** Fills the @Column fields from the cursor's current row. */
	public final void loadFromCursor(Cursor cursor) {
		try {
			for (Field field : ActiveAndroid.columns(getClass())) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				Class<?> type = field.getType();
				// int, long, double and DataBaseModel fields get their own reads; every other
				// field type is read as a string.
				if (type == int.class) {
					field.set(this, cursor.getInt(index));
				} else if (type == long.class) {
					field.set(this, cursor.getLong(index));
				} else if (type == double.class) {
					field.set(this, cursor.getDouble(index));
				} else if (DataBaseModel.class.isAssignableFrom(type)) {
					DataBaseModel value = (DataBaseModel) type.newInstance();
					// Rebuilds the nested model from the JSON text that save wrote, using the
					// type's no-argument constructor.
					value.fromJson(new JSONObject(cursor.getString(index)));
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
