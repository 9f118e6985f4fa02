/*
 * Annotation kept at runtime and allowed only on type declarations, carrying one required name
 * string.
 */
package framework.database.vender.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public  @interface Table {
	
	String name();
}
