// Stand-in for Minecraft 1.21.10's net.minecraft.util.RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** Seeded random numbers; the same seed gives the same sequence. */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    int nextInt(int bound);
}
