/*
 * Holds whether a pulse is active and its progress.
 */
package com.brarito.letterGrid;

public class PulseState
{
    public boolean active;
    public float progress;
}
