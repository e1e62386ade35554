package ir.taltelin.spotbaselib.Annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation for activity required authentication to be enter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthenticationActivity {
}
