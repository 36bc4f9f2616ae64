/*
 * Shares one static Random; nextInt returns 0 to bound minus one.
 */
package com.cc.promote.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
