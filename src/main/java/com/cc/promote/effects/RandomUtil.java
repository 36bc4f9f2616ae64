/*
 * Random helpers backed by one static generator shared by all instances.
 */
package com.cc.promote.effects;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    public float nextFloatUpTo(float up) {
        return random.nextFloat() * up;
    }

    public float nextFloatBetween(float from, float to) {
        // The order of the bounds doesn't matter: (5, 2) yields 2 plus up to 3.
        float min = Math.min(from, to);
        float max = Math.max(from, to);
        return min + nextFloatUpTo(max - min);
    }

    public int nextIntUpTo(int up) {
        return random.nextInt(up);
    }
}
