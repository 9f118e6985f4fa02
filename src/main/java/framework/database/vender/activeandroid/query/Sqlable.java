/*
 * Contract for objects that can render themselves as an SQL string.
 */
package framework.database.vender.activeandroid.query;

public interface Sqlable {
	public abstract String toSql();
}
