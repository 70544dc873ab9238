/*
 * Requests an upload resource from dir/assign with a bare GET, parsed into UploadResourceBean.
 */
package ak.retrofit;

import ak.im.module.UploadResourceBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface RequestUploadResource {
    /**
     * 获取文件上传资源
     */
    @GET("dir/assign")
    Observable<UploadResourceBean> getUploadResource();
}
