package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.ImplBackedRandom

/**
 * Every call goes through ThreadLocalRandom.current(), so each calling thread uses its own
 * generator. nextInt and nextLong with a range throw IllegalArgumentException when from >= until.
 */
class ThreadLocalRandomImpl : ImplBackedRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current();

    /** Returns a random [Double] number between zero (inclusive) and [until] (exclusive). */
    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    /**
     * Returns a random [Int] number between [from] (inclusive) and [until] (exclusive).
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    /**
     * Returns a random [Long] number between zero (inclusive) and [until] (exclusive).
     */
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    /**
     * Returns a random [Long] number between [from] (inclusive) and [until] (exclusive).
     */
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

}
