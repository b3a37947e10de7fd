package com.branetix.extramessage.bili.util;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /** A random int from min to max, both included. */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
