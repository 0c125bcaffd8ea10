package com.zalvomex.android.playerpack.reference.player.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * The number of tests in most cases should be inversely proportional to the
 * access levels falling as follow: public->protected->package-private->private.
 * </p>
 * <p>
 * You need to increase a method's access level if you need to unit test it.
 * However, for the sake of clarity this bindings between the access level and
 * the visibility increase should be declared. All the methods, which access
 * levels should be increased only for tests, should be declared using this
 * annotation.
 * </p>
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VisibleForTesting {
    /**
     * An element that doesn't set visibility is taken as PRIVATE.
     */
    Visibility visibility() default Visibility.PRIVATE;

    /**
     * The lowest possible visibility that a method should be declared with to be
     * testable.
     */
    public enum Visibility {
        /**
         * This method should be declared as protected, so it can be accessed by
         * subclasses in unit tests.
         */
        PROTECTED,
        /**
         * This method should be declared with package-private visibility, so it can be
         * accessed by subclasses in unit tests.
         */
        PACKAGE,
        /**
         * Obviously, you shouldn't make an available method private.
         */
        PRIVATE,
    }
}
