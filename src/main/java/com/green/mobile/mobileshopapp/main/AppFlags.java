/*
 * Holds a single static flag, isLoaded, starting false for the process.
 */
package com.green.mobile.mobileshopapp.main;

public class AppFlags {

    public static boolean isLoaded = false;

    public AppFlags() {
    }

}
