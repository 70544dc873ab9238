/*
 * Holds a named list of uptime readings in start/end pairs, with the first taken at construction.
 * Spans are 0 unless the count is even and at least two.
 */
package app.config

import ak.im.uitls.AKCCheckPoint

/*
 构建一个时间序列一般成对出现
 */
data class TimestampSeries(val name:String, val ps:MutableList<Long> = mutableListOf<Long>(AKCCheckPoint.systemUptime())){

    fun isValid() = ps.size>1 && ps.size%2 == 0

    override fun toString(): String {
        return "${this.name}:${this.ps}:${this.total1()}|${this.total2()}"
    }

    //(startpoint -> endpoint)
    fun total1(): Long {
        return if (isValid()) ps.last() - ps.first()
        else 0
    }

    //(last pair: second-to-last point -> last point)
    fun total2(): Long {
        return if (isValid()) {
            // For [100,130,200,260] this gives 60, while total1 gives 160.
            ps[ps.size - 1] - ps[ps.size - 2]
        } else 0
    }
}
