/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.vellavex.snapp_android_baseapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.sample_agent_app.permission.C2D_MESSAGE";
    }
}
