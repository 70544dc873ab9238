/*
 * Supplies Gson instances in two ways: a single lazily created default shared by all callers, and
 * a factory that builds a lenient Gson with a fixed date pattern and custom deserializers for two
 * types.
 */
package app.config

import ak.im.module.WorkflowData
import ak.im.module.WorkflowDeserializer
import app.im.modules.redpacket.TransDeserializer
import redpacket.PocketListSummary

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonHolder {
    companion object {
        /**
         * SYNCHRONIZED means the first access from any thread creates the instance once; later
         * reads return that same object.
         */
        @JvmStatic
        val defaultInstance: Gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Gson() }

        /**
         * Builds a new Gson on every call, so callers who want reuse must keep the result.
         */
        @JvmStatic
        fun akGson(): Gson {
            return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").setLenient()
                .registerTypeAdapter(
                    WorkflowData::class.java,
                    WorkflowDeserializer()
                )
                .registerTypeAdapter(
                    PocketListSummary::class.java,
                    TransDeserializer()
                )
                .create()
        }
    }
}
