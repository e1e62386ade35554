/*
 * Marker annotation kept at runtime so code can detect it through reflection.
 */
package ir.taltelin.spotbaselib.Annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AlertUpDateActivity {
}
