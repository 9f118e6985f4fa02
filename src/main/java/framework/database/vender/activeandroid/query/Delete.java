/*
 * Starts a DELETE statement: from() hands this object to a From, whose toSql begins with this
 * text.
 */
package framework.database.vender.activeandroid.query;

import framework.database.vender.activeandroid.Model;

public final class Delete implements Sqlable {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	@Override
	public String toSql() {
		return "DELETE ";
	}
}
