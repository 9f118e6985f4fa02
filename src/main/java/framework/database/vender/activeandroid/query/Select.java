/*
 * Starts a SELECT * statement: from() passes this object to a From, whose toSql begins with this
 * text.
 */
package framework.database.vender.activeandroid.query;

import framework.database.vender.activeandroid.Model;

public final class Select implements Sqlable {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	@Override
	public String toSql() {
		return "SELECT * ";
	}
}
