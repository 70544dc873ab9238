package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;

import ak.im.module.OrganizationBean;
import ak.im.module.User;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ui.view.AddressOrgAdapter;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The address book through the stand-in servers, alice logged in: the organisation's top
 * department with its head count, and once opened its sub-departments (the tree from
 * app/getdepartments) and its members (asked of the chat server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class OrgStandInTest {
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
    }

    @After
    public void stop() {
        alice.stop();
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
