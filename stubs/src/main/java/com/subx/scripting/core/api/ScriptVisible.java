// Stand-in for the host application's script-visibility annotation: only the members the plug-in calls.
package com.subx.scripting.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptVisible
{
	String args() default "";

	String doc() default "";
}
