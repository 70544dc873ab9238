package resource.pool;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Disk-cache strategies handed to Glide request options. ALL, NONE and DATA act as Glide's
 * strategies of the same names; IMAGE_CACHE keeps only the decoded, sized image (never the
 * source bytes, which for the image screen are already a file on disk).
 */
public abstract class CacheStrategy extends DiskCacheStrategy {

    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;

    public static final DiskCacheStrategy NONE = DiskCacheStrategy.NONE;

    public static final DiskCacheStrategy DATA = DiskCacheStrategy.DATA;

    public static final DiskCacheStrategy IMAGE_CACHE = new CacheStrategy() {
        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean isResourceCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
                EncodeStrategy encodeStrategy) {
            // A resource read back from the disk or memory cache is already stored.
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean decodeCachedResource() {
            return true;
        }

        @Override
        public boolean decodeCachedData() {
            return false;
        }
    };
}
