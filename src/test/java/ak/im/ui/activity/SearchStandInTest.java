package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.OrganizationBean;
import ak.im.module.SearchResultModel;
import ak.im.module.User;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.ui.view.AddressOrgAdapter;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The search screen asking the stand-in servers, alice logged in: by phone it finds carol; her
 * own ID and an unknown one list no one to add; the server's channels and bots by their names;
 * Dave found by his name opens his card; a second search that matches no contact lists none.
 * The address book: the organisation's top department with its head count, and once opened its
 * sub-departments (the tree from app/getdepartments) and its members (asked of the chat server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SearchStandInTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();

    @Before
    public void aliceLoggedIn() throws Exception {
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
    }

    @Test
    public void serverSearchFindsUsersByPhoneButNotOneselfNorNobodyAndChannelsAndBots() throws Exception {
        SearchActivity search = openSearch();
        assertEquals("carol", searchServer(search, "13800000003").get(0).getName());
        assertTrue(searchServer(search, "alice").isEmpty()); // no request to oneself is offered
        assertTrue(searchServer(search, "nobody").isEmpty());
        assertTrue(searchServer(search, "tech").isEmpty());
        assertEquals(List.of("tech"), names(search, 20)); // the server's channel, not followed yet
        searchServer(search, "echo");
        assertEquals(List.of("echo"), names(search, 24)); // and its bot
    }

    @Test
    public void aServerChannelMatchedOnItsIdAndNameShowsBothFields() throws Exception {
        SearchActivity search = openSearch();
        searchServer(search, "ch"); // "Tech Notes", ID "CH1002"
        await(() -> names(search, 20).contains("tech"));
        View row = row(search, firstOfType(search, 20));
        assertEquals(View.VISIBLE, row.findViewById(ResourceIds.t2).getVisibility());
    }

    @Test
    public void daveFoundOnTheServerOpensHisCardAsAStranger() throws Exception {
        SearchActivity search = openSearch();
        row(search, searchServer(search, "u1004").get(0)).findViewById(ResourceIds.view).performClick();
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class,
                StandInAccount.started(UserInfoActivity.class)).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(ResourceIds.adduser_btn).getVisibility()); // no friend yet
    }

    @Test
    public void aSecondSearchThatFindsNoContactListsNone() throws Exception {
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startSearchActivity(contacts, "user_search", true); // the contacts tab's add user search
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(ResourceIds.global_search_input);
        input.setText("Bob");
        await(() -> names(search, 1).contains("bob"));
        input.setText("zzqx9");
        await(() -> names(search, 1).isEmpty());
    }

    private static List<String> names(SearchActivity search, int type) {
        List<String> names = new ArrayList<>();
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
            if (r.getType() == type) names.add(r.getName());
        }
        return names;
    }

    /** The search screen as the contacts screen opens it, switched to "all". */
    static SearchActivity openSearch() {
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startSearchActivity(contacts, "user_search", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        search.findViewById(ResourceIds.tv_search_all).performClick();
        return search;
    }

    /** Types the text, taps the offer to search the server and returns the users it lists. */
    static List<SearchResultModel> searchServer(SearchActivity search, String text) throws Exception {
        SearchResultModel before = firstOfType(search, 17); // the list is rebuilt, with a new offer, for the text
        ((EditText) search.findViewById(ResourceIds.global_search_input)).setText(text);
        SearchResultModel[] offer = new SearchResultModel[1];
        await(() -> (offer[0] = firstOfType(search, 17)) != null && offer[0] != before);
        row(search, offer[0]).findViewById(ResourceIds.view).performClick();
        Dialog querying = ShadowDialog.getLatestDialog(); // shown while the server is asked
        int[] quiet = {0}; // a while with the dialog gone and no user listed: none was found
        await(() -> !users(search).isEmpty() || (quiet[0] = querying.isShowing() ? 0 : quiet[0] + 1) > 20);
        return users(search);
    }

    private static List<SearchResultModel> users(SearchActivity search) {
        List<SearchResultModel> users = new ArrayList<>();
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
            if (r.getType() == 13) users.add(r);
        }
        return users;
    }

    private static SearchResultModel firstOfType(SearchActivity search, int type) {
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
            if (r.getType() == type) return r;
        }
        return null;
    }

    /** The row the list shows for the result. */
    static View row(SearchActivity search, SearchResultModel model) {
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            if (search.resultAdapter.getItem(p) == model) {
                return search.resultAdapter.getView(p, null, new FrameLayout(search));
            }
        }
        throw new AssertionError("not listed: " + model.getName());
    }

    @Test
    public void addressBookShowsTheServersDepartmentsAndMembers() throws Exception {
        AddressBookFragment.displayMode = 0; // 3 again once the screen has handled its search box's first text
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        RecyclerView list = find(book.getWindow().getDecorView());
        // that (empty) text reloads the tree 737 ms after the screen opens, and a tap while a query
        // runs is dropped: the tap waits for both loads
        Object tree = ReflectionHelpers.getField(ReflectionHelpers.getField(book, "currentFragment"), "addressPresenter");
        await(() -> AddressBookFragment.displayMode == 3 && !(boolean) ReflectionHelpers.getField(tree, "querying")
                && rows(list).contains("Head Office (3)"));
        assertEquals(List.of("Head Office (3)"), rows(list));

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> rows(list).contains("alice"));
        assertEquals(List.of("Head Office (3)", "alice", "Sales (1)", "Support (1)"), rows(list));
    }

    /** Departments as "name (head count)", users by name. */
    private static List<String> rows(RecyclerView list) {
        AddressOrgAdapter adapter = (AddressOrgAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object o = adapter.getObject(i);
            if (o instanceof OrganizationBean) rows.add(((OrganizationBean) o).mDepartment + " (" + ((OrganizationBean) o).mCount + ")");
            if (o instanceof User) rows.add(((User) o).getName());
        }
        return rows;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
