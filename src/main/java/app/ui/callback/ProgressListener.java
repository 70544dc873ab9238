package app.ui.callback;

/**
 * 进度监听
 */
public interface ProgressListener {
    /**
     *
     * @param fileSize 文件大小
     * @param currentProgress 当前进度
     * @param percentage  百分比
     */
    void progress(long fileSize, long currentProgress, int percentage);
}
