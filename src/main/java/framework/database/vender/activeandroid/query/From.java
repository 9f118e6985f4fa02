package framework.database.vender.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import framework.database.vender.activeandroid.ActiveAndroid;
import framework.database.vender.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a Select or Delete, with its where clause (args bound as parameters),
 * order and limit.
 */
public final class From implements Sqlable {

	private final Class<? extends Model> mType;
	private final Sqlable mQueryBase;
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;
	private int mLimit;

	From(Class<? extends Model> type, Sqlable queryBase) {
		mType = type;
		mQueryBase = queryBase;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		mLimit = limit;
		return this;
	}

	@Override
	public String toSql() {
		StringBuilder sql = new StringBuilder(mQueryBase.toSql()).append("FROM \"")
				.append(ActiveAndroid.tableName(mType)).append('"');
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (mLimit > 0) {
			sql.append(" LIMIT ").append(mLimit);
		}
		return sql.toString();
	}

	/** The matching rows as model objects; on a Delete, deletes them and returns null. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
		if (mQueryBase instanceof Delete) {
			db.execSQL(toSql(), mArgs);
			return null;
		}
		String[] args = new String[mArgs.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(mArgs[i]);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(toSql(), args);
		try {
			while (cursor.moveToNext()) {
				Model model = mType.newInstance();
				model.loadFromCursor(cursor);
				list.add((T) model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first matching row or null; on a Delete, deletes every matching row and returns null. */
	public <T extends Model> T executeSingle() {
		if (mQueryBase instanceof Delete) {
			execute();
			return null;
		}
		List<T> list = limit(1).execute();
		return list.isEmpty() ? null : list.get(0);
	}
}
