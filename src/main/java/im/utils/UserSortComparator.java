/*
 * Orders users, group members, organizations, org nodes and conference members for display.
 * compare picks a helper by checking the runtime type of o2 for User and GroupUser, and of o1 for
 * the other types. The helpers put entries with a sort number first, then rank by priority or by
 * case-insensitive pinyin, with "#" initials placed last.
 */
package im.utils;

import ak.im.module.GroupUser;
import ak.im.module.OrgNode;
import ak.im.module.OrganizationBean;
import ak.im.module.User;

import java.util.Comparator;

import org.pjsip.pjsua2.app.SipConferenceMemberState;

public class UserSortComparator implements Comparator {
	boolean ignoreSortNumber = false;

	public UserSortComparator() {
	}

	/**
	 * Passing true makes compareUsers rank only by sort letters and pinyin.
	 */
	public UserSortComparator(boolean ignoreSortNumber) {
		this.ignoreSortNumber = ignoreSortNumber;
	}

	@Override
	public int compare(Object o1, Object o2) {

		if (o2 instanceof User) {
			return compareUsers(o1, o2);
		} else if (o2 instanceof GroupUser) {
			return compareGroupUsers(o1, o2);
		} else if (o1 instanceof OrganizationBean) {
			return compareOrganizations(o1, o2);
		} else if (o1 instanceof OrgNode) {
			return compareOrgNodes(o1, o2);
		} else if (o1 instanceof SipConferenceMemberState) {
			// Conference members are ranked by the User each one wraps.
			return compareUsers(((SipConferenceMemberState) o1).getUser(), ((SipConferenceMemberState) o2).getUser());
		}
		// Unrecognised types always report o1 as smaller.
		return -1;
	}

	private int compareOrgNodes(Object o1, Object o2) {
		//如果两个用户都不为空则按照用户来排序，否则使用priority排序
		OrgNode node1 = (OrgNode) o1;
		OrgNode node2 = (OrgNode) o2;
		User u1 = node1.getmUser();
		User u2 = node2.getmUser();
		// Priority ordering is used when either node lacks a user, and equal priorities give 0.
		if (u1 == null || u2 == null) {
			long p1 = node1.getmPriority();
			long p2 = node2.getmPriority();
			if (p1 > p2)
				return 1;
			else if (p1 < p2)
				return -1;
		} else {
			return (compareUsers(u1, u2));
		}
		return 0;
	}

	private int compareOrganizations(Object o1, Object o2) {
		OrganizationBean ob1 = (OrganizationBean) o1;
		OrganizationBean ob2 = (OrganizationBean) o2;
		long p1 = ob1.getmPriority();
		long p2 = ob2.getmPriority();
		if (p1 > p2)
			return 1;
		else if (p1 < p2)
			return -1;
		else return 0;
	}

	private int compareGroupUsers(Object o1, Object o2) {
		GroupUser u1 = (GroupUser) o1;
		GroupUser u2 = (GroupUser) o2;
		String sl1 = u1.getSortLetters();
		String sl2 = u2.getSortLetters();

		// Entries whose sort letter is "#" go after all others, and the rest are ordered by pinyin
		// regardless of case.
		if (sl1.equals("#") && !sl2.equals("#")) {
			return 1;
		} else if (!sl1.equals("#") && sl2.equals("#")) {
			return -1;
		} else {
			int compareResult = u1.getNamepy().compareToIgnoreCase(u2.getNamepy());
			if (compareResult > 0) {
				return 1;
			} else if (compareResult < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	private int compareUsers(Object o1, Object o2) {

		User u1 = (User) o1;
		User u2 = (User) o2;
		float so1 = u1.getmSortNumber();
		float so2 = u2.getmSortNumber();
		// A zero sort number means "none", so forcing both to zero sends every pair to the
		// letter-based branch.
		if (ignoreSortNumber) {   //如果忽略sortNumber则仅按字母序排序。
			so1 = 0;
			so2 = 0;
		}
		String sl1 = u1.getSortLetters();
		String sl2 = u2.getSortLetters();

		if (so1 != 0 && so2 != 0 && so1 > so2) {
			return 1;
		} else if (so1 != 0 && so2 != 0 && so1 < so2) {
			return -1;
		} else if (so1 != 0 && so2 != 0 && so1 == so2) {//如果两个Sortnumber都不为空，且相等，则视为相等。
			return 0;
		} else if (so1 != 0 && so2 == 0) {//so1不为空，so2为空，则认为so1更加优先。
			return -1;
		} else if (so1 == 0 && so2 != 0) {
			return 1;
		} else if (so1 == 0 && so2 == 0) {
			// With no sort numbers on either side, the same "#"-last and pinyin ordering as for
			// group users applies.
			if (sl1.equals("#") && !sl2.equals("#")) {
				return 1;
			} else if (!sl1.equals("#") && sl2.equals("#")) {
				return -1;
			} else {
				int compareResult = u1.getNamepy().compareToIgnoreCase(u2.getNamepy());
				if (compareResult > 0) {
					return 1;
				} else if (compareResult < 0) {
					return -1;
				} else return 0;
			}
		} else {
			return 0;
		}
	}

	private String label = "PinyinComparator";

}
