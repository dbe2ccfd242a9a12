package com.quareren.snabben;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the app-scoped permission name used for cloud-to-device messaging.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.quareren.snabben.permission.C2D_MESSAGE";
    }
}
