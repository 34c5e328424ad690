/*
 * Gives the button animations in all four activities a damped cosine curve, 1 −
 * e^(−t/amplitude)·cos(frequency·t), which overshoots 1 and settles back toward it.
 */
package com.elvivel.furnitureaddon;

import android.view.animation.Interpolator;

// Animaton Class //
class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // With 0.2 and 20: t=0 gives 0, and t=1 gives about 1 − 0.0067·0.408 ≈ 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
