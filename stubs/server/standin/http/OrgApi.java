package standin.http;

import standin.Organisation;

/**
 * Stands in for the organisation part of the app service's API: app/getdepartments, the whole
 * department tree as a bare JSON array (what ak.retrofit.QueryOrgService reads into
 * OrganizationBean: department_id, parent_department_id, name, count, priority, is_virtual),
 * from standin.Organisation.
 */
public final class OrgApi {

    private final Organisation organisation;

    public OrgApi(Organisation organisation) {
        this.organisation = organisation;
    }

    public void routes(Http api) {
        api.route("/app/getdepartments", call -> {
            StringBuilder json = new StringBuilder("[");
            for (Organisation.Department d : organisation.all()) {
                if (json.length() > 1) json.append(',');
                json.append("{\"department_id\":").append(Http.q("" + d.id))
                        .append(",\"parent_department_id\":").append(Http.q("" + d.parent))
                        .append(",\"name\":").append(Http.q(d.name))
                        .append(",\"count\":").append(organisation.count(d.id))
                        .append(",\"priority\":").append(d.priority)
                        .append(",\"is_virtual\":false}");
            }
            call.json(200, json.append(']').toString());
        });
    }
}
