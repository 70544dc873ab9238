/*
 * Fetches the department list with a GET that takes no parameters, parsed straight into an
 * ArrayList of OrganizationBean.
 */
package ak.retrofit;

import ak.im.module.OrganizationBean;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;

public interface QueryOrgService {
    @GET("app/getdepartments")
    Observable<ArrayList<OrganizationBean>> getOrganizations();
}
