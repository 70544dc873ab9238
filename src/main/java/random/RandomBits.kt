package random

/**
 * The upper [bitCount] bits of this Int moved down to the low end; a bitCount of 0 gives 0.
 */
internal fun Int.takeUpperBits(bitCount: Int): Int =
    this.ushr(32 - bitCount) and (-bitCount).shr(31)
