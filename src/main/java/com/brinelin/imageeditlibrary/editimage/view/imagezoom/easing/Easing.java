package com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing;

/**
 * Implementations return the change so far, not the absolute value. CubicEasing gives 0 at time 0
 * and totalChange at the end.
 */
public interface Easing {

    /**
     *
     * @param elapsedTime 时间从零开始运行
     * @param totalChange 值动画完成，则运行的总数
     * @param totalRunningTime 动画完成运行的总时间
     * @return 与时间相关的值
     */
    double easeOut(double elapsedTime, double totalChange, double totalRunningTime);

    /**
     *
     * @param elapsedTime 时间从零开始运行
     * @param totalChange 值动画完成，则运行的总数
     * @param totalRunningTime 动画完成运行的总时间
     * @return 与时间相关的值
     */
    double easeInOut(double elapsedTime, double totalChange, double totalRunningTime);

}
