/*
 * Observes an upload result stream on FileUtil's behalf. A failure is logged and marks the shared
 * callback holder inactive; successful results are ignored here.
 */
package im.utils;

import ak.im.module.UploadFileResult;

import observer.ObservableCallback;

class UploadSubscriber extends ObservableCallback<UploadFileResult> {
    final FileUtil.UploadCallbackHolder val$callbackHolder;


    UploadSubscriber(FileUtil.UploadCallbackHolder callbackHolder) {

        this.val$callbackHolder = callbackHolder;
    }

    @Override
    public void onError(Throwable e) {
        AkeyChatUtils.logException(e);
        Log.w("FileUtil", "upload file failed:" + e.getMessage());
        val$callbackHolder.active = false;
    }

    @Override
    public void onNext(UploadFileResult uploadFileResult) {
    }
}
