/*
 * Marks methods that DatabaseManager.createTables calls by reflection to create tables. The
 * runtime retention lets isAnnotationPresent see the mark.
 */
package ir.taltelin.spotbaselib.Managers.Database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CreatesTable
{
}
