/*
 * Abstract converter declaring a deserialized and a serialized class, plus one method for each
 * direction.
 */
package framework.database.vender.activeandroid.serializer;

public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();
	public abstract Class<?> getSerializedType();
	public abstract Object serialize(Object data);
	public abstract Object deserialize(Object data);
}
