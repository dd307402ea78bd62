/*
 * Wraps a single int status, which reads 0 until set.
 */
package com.rennobex.mc.entities;

public class SmoothieStatus {
    private int status;

    public int getStatus() {
        return status;
    }
}
