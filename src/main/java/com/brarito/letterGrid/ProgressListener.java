/*
 * Callback for solver progress, word count, and best and longest results.
 */
package com.brarito.letterGrid;

public interface ProgressListener {
    void onProgress(float percent, int wordCount, String topWord, int topScore, String longestWord, int maxScoreAtLength);
}
