/*
 * Part of the stand-in for the Aliyun SLS log producer (com.aliyun.sls.android.producer), which
 * no registry serves. The real client sends logs to the log service; this build has no sender,
 * so logs are only queued, up to the configured limit, and never sent; the callback is therefore
 * never called.
 */
package com.aliyun.sls.android.producer;

import java.util.ArrayDeque;
import java.util.Deque;

public class LogProducerClient {

    private final LogProducerConfig config;
    private final Deque<Log> waiting = new ArrayDeque<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
    }

    /** Queues the log; drops it once the configured number of waiting logs is reached. */
    public synchronized LogProducerResult addLog(Log log) {
        int limit = config.getPersistentMaxLogCount();
        if (limit > 0 && waiting.size() >= limit) {
            return LogProducerResult.LOG_PRODUCER_DROP_ERROR;
        }
        waiting.add(log);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /** Stops the client: the logs still waiting are dropped. */
    public synchronized void destroyLogProducer() {
        waiting.clear();
    }
}
