package com.solvidor.dream;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the manifest; the permission name carries the package prefix.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.solvidor.dream.permission.JPUSH_MESSAGE";
    }
}
