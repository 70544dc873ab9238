package ak.im.module;

/**
 * Receives the final outcome of one upload: either onError or onSuccess.
 */
public interface UploadEndCallBack {
    /**
     * 结束时出错回调
     * @param info  上传的数据包
     * @param errorCode 错误码
     * @param throwable 异常
     */
    void onError(AllUploadInfo info, int errorCode, Throwable throwable);
    /**
     * 结束时成功回调
     * @param info  上传的数据包
     * @param fileResult 结束结果
     */
    void onSuccess(AllUploadInfo info, UploadFileResult fileResult);
}
