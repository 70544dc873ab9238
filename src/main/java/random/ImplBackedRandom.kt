package random

import kotlin.random.Random

abstract class ImplBackedRandom : Random() {

    /**
     * Read on every call, so a subclass may hand back a different instance each time.
     */
    abstract val impl: java.util.Random

    /** Returns an `Int` random number between 0 (inclusive) and [until] (exclusive). */
    override fun nextInt(until: Int) = impl.nextInt(until)

    /** Returns an `Int` random number. */
    override fun nextInt() = impl.nextInt()

    /**
     * Uses a single 32-bit draw, so bitCount cannot exceed 32.
     */
    override fun nextBits(bitCount: Int) = impl.nextInt().takeUpperBits(bitCount)

    /** Returns a random [Double] number between 0.0 (inclusive) and 1.0 (exclusive). */
    override fun nextDouble() = impl.nextDouble()

    /** Returns a random [Float] number between 0.0F (inclusive) and 1.0F (exclusive). */
    override fun nextFloat() = impl.nextFloat()

    /** Returns a random [Long] number. */
    override fun nextLong() = impl.nextLong()

    /** Returns a random [Boolean] value. */
    override fun nextBoolean() = impl.nextBoolean()

    /**
     * Fills the given array [array] with random values and returns it.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        // Fills the caller's array in place; the same array is returned, not a copy.
        impl.nextBytes(array)
        return array
    }
}
