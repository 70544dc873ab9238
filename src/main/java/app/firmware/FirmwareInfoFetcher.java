/*
 * Background thread that executes each queued FirmwareRequest in the order added and collects
 * their results. The whole list is then posted to a RequestCompleteListener through a Handler.
 * Requests come from the constructor and addRequestParams, and the listener and handler from their
 * setters. All of these must be in place before start(), because run() reads them.
 */
package app.firmware;

import im.utils.Log;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
* 当前app版本信息与服务器版本信息请求类
 * 获取各个模块里面最新的固件版本
 */
public class FirmwareInfoFetcher extends Thread{
    /**
     * Raw lists: requests holds FirmwareRequest objects, and results holds what each one's exec()
     * returned, at the same position.
     */
    private List requests = new ArrayList();
    private List results = new ArrayList();
    private RequestCompleteListener onCompleteListener;
    private Handler handler;
    public FirmwareInfoFetcher(FirmwareRequest request) {
        super("GetNewFirmwareInfoThread");
        addRequestParams(request);
    }

    public void addRequestParams(FirmwareRequest request){
        requests.add(request);
    }
    public void destroy(){
        try {
            // Only interrupts the thread; any exception from interrupt() is logged as a warning
            // instead of propagating.
            interrupt();
        }catch (Exception e){
            Log.w("GetNewFirmwareInfoThread",""+e.getMessage());

        }

    }
    public Handler getHandler() {
        return handler;
    }


    public RequestCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    @Override
    public void run() {
        for(FirmwareRequest request:(List<FirmwareRequest>)requests){
            // exec() returns null when a request fails, so results can contain null entries.
            results.add(request.exec());
        }
        // Without both a listener and a handler, the collected results are never delivered.
        if (onCompleteListener!=null && handler!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener receives the fetcher's own results list on the handler's
                    // thread.
                    onCompleteListener.onRequestComplete(results);
                }
            });
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnCompleteListener(RequestCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }
}
