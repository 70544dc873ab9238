/*
 * Posts caller-built query parameters to fetch QR code data. The nested model reads return_code,
 * description and qr_code from the reply.
 */
package ak.retrofit;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface QueryQRCodeAPI {

    @POST("app/get_qr_code")
    public Observable<QRCodeResult> getQRCode(@QueryMap Map<String,String> map);


    public class QRCodeResult {

        @SerializedName("return_code")
        public int returnCode;

        @SerializedName("description")
        public String des;

        @SerializedName("qr_code")
        public String qrData;
    }


}
