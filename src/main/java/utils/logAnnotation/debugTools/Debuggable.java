/*
 * Runtime method annotation that wraps a Play controller action in DebuggableAction, which checks
 * the debug query parameters first.
 */
package utils.logAnnotation.debugTools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import play.mvc.With;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@With(DebuggableAction.class)
public @interface Debuggable {

}
