/*
 * Constant-free enum holding a float minimum that returns b whenever a < b is false, including
 * ties and any NaN.
 */
package com.solvetor.utilsgwtsafe.numbers;

public enum NumberUtils
{
    ;

    public static float min(float a, float b)
	{
        return a < b ? a : b;
    }
}
