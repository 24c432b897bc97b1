/*
 * Cubic easing curves that return the change reached after elapsedTime out of totalRunningTime,
 * with no start value added.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing;

public final class CubicEasing implements Easing {

    @Override
    public final double easeOut(double elapsedTime, double totalChange, double totalRunningTime) {
        // Time maps to t/d-1 in [-1,0], so t=0 gives 0 and t=d gives totalChange; halfway gives
        // c*((-0.5)^3+1) = 0.875c.
        return totalChange *((elapsedTime = elapsedTime / totalRunningTime - 1) * elapsedTime * elapsedTime + 1);
    }

    @Override
    public final double easeInOut(double elapsedTime, double totalChange, double totalRunningTime) {
        // Time is counted in half-durations: below one it climbs as c/2*u^3, after that u-2 in
        // [-1,0] gives c/2*(v^3+2), reaching c at u=2.
        if ((elapsedTime = elapsedTime / (totalRunningTime / 2)) < 1)
            return totalChange / 2 * elapsedTime * elapsedTime * elapsedTime;
        return totalChange / 2 * ((elapsedTime -= 2) * elapsedTime * elapsedTime + 2);
    }
}
