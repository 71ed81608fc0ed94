/*
 * Debug logging entry point; its body is empty, so calls have no effect.
 */
package com.lanlador.khudarjidriver.tools.utils;

public class MyLog {

    public static void debug(String tag, String message) {
    }
}
