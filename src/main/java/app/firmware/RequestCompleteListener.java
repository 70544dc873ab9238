/*
 * Callback that receives the results list collected by the firmware info fetcher.
 */
package app.firmware;

import java.util.List;

public interface RequestCompleteListener {
    void onRequestComplete(List<RequestResult> results);
}
