/*
 * Marks methods, constructors or types for tracking. A non-empty name replaces the default
 * ClassName.methodName label, and the three flags choose whether arguments, result and duration
 * are recorded.
 */
package utils.logAnnotation.logUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE })
public @interface TrackExecution {
	String name() default "";

	boolean trackArgs() default true;

	boolean trackResult() default true;

	boolean trackTime() default true;
}
