// Stand-in for EASE (org.eclipse.ease.modules.ScriptParameter): a module method parameter a script may omit.
package org.eclipse.ease.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ScriptParameter {

	/** The value a script gets when it leaves the parameter out. */
	String defaultValue() default "";
}
