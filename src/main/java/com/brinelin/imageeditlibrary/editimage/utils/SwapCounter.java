/*
 * Two global int slots where zero means unset, with a check that both are set, an exchange and a
 * reset.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * 两个静态计数值，可判断、交换与重置
 */
public final class SwapCounter {

    public static int first = 0;
    public static int second = 0;

    /**
     * @return 两个值都不为0时返回true
     */
    public static boolean isBothSet() {
        // Example: first 3 with second 0 returns false.
        return first != 0 && second != 0;
    }

    /**
     * 两个值交换
     */
    public static void swap() {
        int temp = first;
        first = second;
        second = temp;
    }

    public static void reset() {
        first = 0;
        second = 0;
    }
}
