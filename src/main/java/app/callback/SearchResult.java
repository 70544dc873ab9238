/*
 * Holds one user-search hit: the matched user, the searched key in num, and the asimIdSearch flag.
 * Through the shared INSTANCE it also holds a list of such hits.
 */
package app.callback;

import ak.im.module.User;

import java.util.ArrayList;
import java.util.List;

public class SearchResult
{
    private User user;
    /**
     * Starts as an empty list. setList replaces the reference with the caller's list instead of
     * copying its elements.
     */
    private List list = new ArrayList();
    private boolean asimIdSearch;
    private String num;

    public boolean isAsimIdSearch()
    {
        return asimIdSearch;
    }

    public void setAsimIdSearch(boolean asimIdSearch)
    {
        this.asimIdSearch = asimIdSearch;
    }

    public void setList(List<SearchResult> list)
    {
        this.list = list;
    }

    public String getNum()
    {
        return num;
    }

    public void setNum(String num)
    {
        this.num = num;
    }

    /**
     * Shared instance made by the private constructor, so its user and num start as null; it
     * serves as the holder of the result list.
     */
    private static SearchResult INSTANCE = new SearchResult();

    public static SearchResult getInstance()
    {
        return INSTANCE;
    }

    public List<SearchResult> getList()
    {
        return this.list;
    }

    /**
     * Public constructor for a single hit; its list keeps the empty default.
     */
    public SearchResult(User u, boolean asimid_search, String key)
    {
        this.user = u;
        this.asimIdSearch = asimid_search;
        this.num = key;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    private SearchResult()
    {

    }

}
