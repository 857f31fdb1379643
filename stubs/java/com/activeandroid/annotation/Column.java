/*
 * Stand-in for ActiveAndroid's @Column (ActiveAndroid is served by no registry): marks a field
 * stored in a column of that name; a unique column may replace the old row on conflict.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {FAIL, REPLACE}

    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
