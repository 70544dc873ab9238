package im.utils;

import app.im.R;
import java.util.HashMap;

/**
 * Holds only static state, so nothing needs an instance; being abstract just stops direct
 * construction with new. The lookup table is empty until initMap has been called at least once.
 */
public abstract class AkeyChatUtils {

    /**
     * The declared type is a raw HashMap, so get returns Object and callers must cast to Integer
     * themselves. A key with no entry gives null, and unboxing that null into an int throws
     * NullPointerException, so check for null before converting. The field is public and not
     * final, so any code can clear it or swap in another map. initMap fills whichever map the
     * field holds when it runs. HashMap does no locking of its own, so initMap should finish
     * before other threads read from it.
     */
    public static HashMap localErrorMap = new HashMap<String, Integer>();

    // Maps each error string key to its string resource id.
    public static void initMap() {
        // Each key is the exact name of the string resource it maps to. For example,
        // "lng_error_20101" maps to R.string.lng_error_20101, so a lookup key is "lng_error_"
        // followed by the number, with no padding. Keys are matched by exact, case-sensitive text.
        // The values are int resource ids boxed to Integer, not message text. Turn an id into text
        // through the Android Resources or Context getString call. A new entry needs a string
        // resource of the same name, because a reference to a missing R.string field does not
        // compile.
        localErrorMap.put("lng_error_1", R.string.lng_error_1);
        localErrorMap.put("lng_error_2", R.string.lng_error_2);
        localErrorMap.put("lng_error_3", R.string.lng_error_3);
        localErrorMap.put("lng_error_4", R.string.lng_error_4);
        // The numbers are not contiguous: there is no entry for lng_error_5 or lng_error_8, among
        // others. Looking up such a key returns null instead of a resource id.
        localErrorMap.put("lng_error_6", R.string.lng_error_6);
        localErrorMap.put("lng_error_7", R.string.lng_error_7);
        localErrorMap.put("lng_error_9", R.string.lng_error_9);
        localErrorMap.put("lng_error_12", R.string.lng_error_12);
        localErrorMap.put("lng_error_16", R.string.lng_error_16);
        localErrorMap.put("lng_error_17", R.string.lng_error_17);
        localErrorMap.put("lng_error_18", R.string.lng_error_18);
        localErrorMap.put("lng_error_19", R.string.lng_error_19);
        localErrorMap.put("lng_error_20", R.string.lng_error_20);
        localErrorMap.put("lng_error_21", R.string.lng_error_21);
        localErrorMap.put("lng_error_22", R.string.lng_error_22);
        localErrorMap.put("lng_error_23", R.string.lng_error_23);
        localErrorMap.put("lng_error_24", R.string.lng_error_24);
        localErrorMap.put("lng_error_28", R.string.lng_error_28);
        localErrorMap.put("lng_error_30", R.string.lng_error_30);
        localErrorMap.put("lng_error_31", R.string.lng_error_31);
        localErrorMap.put("lng_error_32", R.string.lng_error_32);
        localErrorMap.put("lng_error_35", R.string.lng_error_35);
        localErrorMap.put("lng_error_36", R.string.lng_error_36);
        localErrorMap.put("lng_error_37", R.string.lng_error_37);
        localErrorMap.put("lng_error_38", R.string.lng_error_38);
        localErrorMap.put("lng_error_39", R.string.lng_error_39);
        localErrorMap.put("lng_error_40", R.string.lng_error_40);
        localErrorMap.put("lng_error_41", R.string.lng_error_41);
        localErrorMap.put("lng_error_42", R.string.lng_error_42);
        localErrorMap.put("lng_error_43", R.string.lng_error_43);
        localErrorMap.put("lng_error_44", R.string.lng_error_44);
        localErrorMap.put("lng_error_45", R.string.lng_error_45);
        localErrorMap.put("lng_error_46", R.string.lng_error_46);
        localErrorMap.put("lng_error_48", R.string.lng_error_48);
        localErrorMap.put("lng_error_49", R.string.lng_error_49);
        localErrorMap.put("lng_error_50", R.string.lng_error_50);
        localErrorMap.put("lng_error_51", R.string.lng_error_51);
        localErrorMap.put("lng_error_52", R.string.lng_error_52);
        localErrorMap.put("lng_error_53", R.string.lng_error_53);
        localErrorMap.put("lng_error_54", R.string.lng_error_54);
        localErrorMap.put("lng_error_55", R.string.lng_error_55);
        localErrorMap.put("lng_error_56", R.string.lng_error_56);
        localErrorMap.put("lng_error_57", R.string.lng_error_57);
        localErrorMap.put("lng_error_58", R.string.lng_error_58);
        localErrorMap.put("lng_error_59", R.string.lng_error_59);
        localErrorMap.put("lng_error_60", R.string.lng_error_60);
        localErrorMap.put("lng_error_61", R.string.lng_error_61);
        localErrorMap.put("lng_error_62", R.string.lng_error_62);
        localErrorMap.put("lng_error_63", R.string.lng_error_63);
        localErrorMap.put("lng_error_64", R.string.lng_error_64);
        localErrorMap.put("lng_error_65", R.string.lng_error_65);
        localErrorMap.put("lng_error_66", R.string.lng_error_66);
        localErrorMap.put("lng_error_67", R.string.lng_error_67);
        localErrorMap.put("lng_error_68", R.string.lng_error_68);
        localErrorMap.put("lng_error_69", R.string.lng_error_69);
        localErrorMap.put("lng_error_70", R.string.lng_error_70);
        localErrorMap.put("lng_error_71", R.string.lng_error_71);
        localErrorMap.put("lng_error_72", R.string.lng_error_72);
        localErrorMap.put("lng_error_73", R.string.lng_error_73);
        localErrorMap.put("lng_error_74", R.string.lng_error_74);
        localErrorMap.put("lng_error_75", R.string.lng_error_75);
        localErrorMap.put("lng_error_76", R.string.lng_error_76);
        localErrorMap.put("lng_error_77", R.string.lng_error_77);
        localErrorMap.put("lng_error_78", R.string.lng_error_78);
        localErrorMap.put("lng_error_79", R.string.lng_error_79);
        localErrorMap.put("lng_error_80", R.string.lng_error_80);
        localErrorMap.put("lng_error_81", R.string.lng_error_81);
        localErrorMap.put("lng_error_82", R.string.lng_error_82);
        localErrorMap.put("lng_error_83", R.string.lng_error_83);
        localErrorMap.put("lng_error_84", R.string.lng_error_84);
        localErrorMap.put("lng_error_85", R.string.lng_error_85);
        localErrorMap.put("lng_error_86", R.string.lng_error_86);
        localErrorMap.put("lng_error_87", R.string.lng_error_87);
        localErrorMap.put("lng_error_88", R.string.lng_error_88);
        localErrorMap.put("lng_error_89", R.string.lng_error_89);
        localErrorMap.put("lng_error_9901", R.string.lng_error_9901);
        localErrorMap.put("lng_error_9902", R.string.lng_error_9902);
        localErrorMap.put("lng_error_9903", R.string.lng_error_9903);
        localErrorMap.put("lng_error_9904", R.string.lng_error_9904);
        localErrorMap.put("lng_error_9905", R.string.lng_error_9905);
        localErrorMap.put("lng_error_9906", R.string.lng_error_9906);
        localErrorMap.put("lng_error_9907", R.string.lng_error_9907);
        localErrorMap.put("lng_error_9908", R.string.lng_error_9908);
        localErrorMap.put("lng_error_9909", R.string.lng_error_9909);
        localErrorMap.put("lng_error_9910", R.string.lng_error_9910);
        localErrorMap.put("lng_error_9911", R.string.lng_error_9911);
        // Numbers of different lengths are kept as separate keys. "lng_error_10001" and
        // "lng_error_100010" do not collide, because only the full key text is compared.
        localErrorMap.put("lng_error_10001", R.string.lng_error_10001);
        localErrorMap.put("lng_error_10002", R.string.lng_error_10002);
        localErrorMap.put("lng_error_10003", R.string.lng_error_10003);
        localErrorMap.put("lng_error_10004", R.string.lng_error_10004);
        localErrorMap.put("lng_error_10005", R.string.lng_error_10005);
        localErrorMap.put("lng_error_10006", R.string.lng_error_10006);
        localErrorMap.put("lng_error_10008", R.string.lng_error_10008);
        localErrorMap.put("lng_error_10011", R.string.lng_error_10011);
        localErrorMap.put("lng_error_10012", R.string.lng_error_10012);
        localErrorMap.put("lng_error_10013", R.string.lng_error_10013);
        localErrorMap.put("lng_error_10015", R.string.lng_error_10015);
        localErrorMap.put("lng_error_10016", R.string.lng_error_10016);
        localErrorMap.put("lng_error_10017", R.string.lng_error_10017);
        localErrorMap.put("lng_error_10018", R.string.lng_error_10018);
        localErrorMap.put("lng_error_10020", R.string.lng_error_10020);
        localErrorMap.put("lng_error_10021", R.string.lng_error_10021);
        localErrorMap.put("lng_error_10022", R.string.lng_error_10022);
        localErrorMap.put("lng_error_10023", R.string.lng_error_10023);
        localErrorMap.put("lng_error_10024", R.string.lng_error_10024);
        localErrorMap.put("lng_error_10103", R.string.lng_error_10103);
        localErrorMap.put("lng_error_10104", R.string.lng_error_10104);
        localErrorMap.put("lng_error_10105", R.string.lng_error_10105);
        localErrorMap.put("lng_error_10106", R.string.lng_error_10106);
        localErrorMap.put("lng_error_10201", R.string.lng_error_10201);
        localErrorMap.put("lng_error_10202", R.string.lng_error_10202);
        localErrorMap.put("lng_error_20101", R.string.lng_error_20101);
        localErrorMap.put("lng_error_20102", R.string.lng_error_20102);
        localErrorMap.put("lng_error_20103", R.string.lng_error_20103);
        localErrorMap.put("lng_error_20104", R.string.lng_error_20104);
        localErrorMap.put("lng_error_20105", R.string.lng_error_20105);
        localErrorMap.put("lng_error_20106", R.string.lng_error_20106);
        localErrorMap.put("lng_error_20107", R.string.lng_error_20107);
        localErrorMap.put("lng_error_20108", R.string.lng_error_20108);
        localErrorMap.put("lng_error_20109", R.string.lng_error_20109);
        localErrorMap.put("lng_error_20110", R.string.lng_error_20110);
        localErrorMap.put("lng_error_20111", R.string.lng_error_20111);
        localErrorMap.put("lng_error_20112", R.string.lng_error_20112);
        localErrorMap.put("lng_error_20113", R.string.lng_error_20113);
        localErrorMap.put("lng_error_20201", R.string.lng_error_20201);
        localErrorMap.put("lng_error_20202", R.string.lng_error_20202);
        localErrorMap.put("lng_error_20203", R.string.lng_error_20203);
        localErrorMap.put("lng_error_20300", R.string.lng_error_20300);
        localErrorMap.put("lng_error_20301", R.string.lng_error_20301);
        localErrorMap.put("lng_error_20302", R.string.lng_error_20302);
        localErrorMap.put("lng_error_20303", R.string.lng_error_20303);
        localErrorMap.put("lng_error_20401", R.string.lng_error_20401);
        localErrorMap.put("lng_error_20402", R.string.lng_error_20402);
        localErrorMap.put("lng_error_20403", R.string.lng_error_20403);
        localErrorMap.put("lng_error_20404", R.string.lng_error_20404);
        localErrorMap.put("lng_error_20405", R.string.lng_error_20405);
        localErrorMap.put("lng_error_20406", R.string.lng_error_20406);
        localErrorMap.put("lng_error_20408", R.string.lng_error_20408);
        localErrorMap.put("lng_error_20500", R.string.lng_error_20500);
        localErrorMap.put("lng_error_20501", R.string.lng_error_20501);
        localErrorMap.put("lng_error_20502", R.string.lng_error_20502);
        localErrorMap.put("lng_error_20503", R.string.lng_error_20503);
        localErrorMap.put("lng_error_20504", R.string.lng_error_20504);
        localErrorMap.put("lng_error_20505", R.string.lng_error_20505);
        localErrorMap.put("lng_error_20506", R.string.lng_error_20506);
        localErrorMap.put("lng_error_20507", R.string.lng_error_20507);
        localErrorMap.put("lng_error_20508", R.string.lng_error_20508);
        localErrorMap.put("lng_error_30001", R.string.lng_error_30001);
        localErrorMap.put("lng_error_30002", R.string.lng_error_30002);
        localErrorMap.put("lng_error_30003", R.string.lng_error_30003);
        localErrorMap.put("lng_error_30004", R.string.lng_error_30004);
        localErrorMap.put("lng_error_30005", R.string.lng_error_30005);
        localErrorMap.put("lng_error_30006", R.string.lng_error_30006);
        localErrorMap.put("lng_error_30007", R.string.lng_error_30007);
        localErrorMap.put("lng_error_30008", R.string.lng_error_30008);
        localErrorMap.put("lng_error_30009", R.string.lng_error_30009);
        localErrorMap.put("lng_error_30010", R.string.lng_error_30010);
        localErrorMap.put("lng_error_30011", R.string.lng_error_30011);
        localErrorMap.put("lng_error_30012", R.string.lng_error_30012);
        localErrorMap.put("lng_error_30013", R.string.lng_error_30013);
        localErrorMap.put("lng_error_30014", R.string.lng_error_30014);
        localErrorMap.put("lng_error_30015", R.string.lng_error_30015);
        localErrorMap.put("lng_error_50004", R.string.lng_error_50004);
        localErrorMap.put("lng_error_60001", R.string.lng_error_60001);
        localErrorMap.put("lng_error_60002", R.string.lng_error_60002);
        localErrorMap.put("lng_error_60003", R.string.lng_error_60003);
        localErrorMap.put("lng_error_60004", R.string.lng_error_60004);
        localErrorMap.put("lng_error_60005", R.string.lng_error_60005);
        localErrorMap.put("lng_error_100025", R.string.lng_error_100025);
        localErrorMap.put("lng_error_100026", R.string.lng_error_100026);
        localErrorMap.put("lng_error_100027", R.string.lng_error_100027);
        localErrorMap.put("lng_error_100028", R.string.lng_error_100028);
        localErrorMap.put("lng_error_100100", R.string.lng_error_100100);
        localErrorMap.put("lng_error_100101", R.string.lng_error_100101);
        localErrorMap.put("lng_error_100102", R.string.lng_error_100102);
        localErrorMap.put("lng_error_100104", R.string.lng_error_100104);
        localErrorMap.put("lng_error_100105", R.string.lng_error_100105);
        localErrorMap.put("lng_error_100106", R.string.lng_error_100106);
        localErrorMap.put("lng_error_100107", R.string.lng_error_100107);
        localErrorMap.put("lng_error_100108", R.string.lng_error_100108);
        localErrorMap.put("lng_error_100109", R.string.lng_error_100109);
        localErrorMap.put("lng_error_100110", R.string.lng_error_100110);
        localErrorMap.put("lng_error_100111", R.string.lng_error_100111);
        localErrorMap.put("lng_error_100112", R.string.lng_error_100112);
        localErrorMap.put("lng_error_200000", R.string.lng_error_200000);
        localErrorMap.put("lng_error_200100", R.string.lng_error_200100);
        localErrorMap.put("lng_error_200101", R.string.lng_error_200101);
        localErrorMap.put("lng_error_200102", R.string.lng_error_200102);
        localErrorMap.put("lng_error_10000001", R.string.lng_error_10000001);
        localErrorMap.put("lng_error_10000002", R.string.lng_error_10000002);
        localErrorMap.put("lng_error_10000003", R.string.lng_error_10000003);
        localErrorMap.put("lng_error_300000001", R.string.lng_error_300000001);
        localErrorMap.put("lng_error_300000002", R.string.lng_error_300000002);
        localErrorMap.put("lng_error_300000003", R.string.lng_error_300000003);
        localErrorMap.put("lng_error_300000004", R.string.lng_error_300000004);
        localErrorMap.put("lng_error_300000005", R.string.lng_error_300000005);
        localErrorMap.put("lng_error_300000006", R.string.lng_error_300000006);
        localErrorMap.put("lng_error_300000007", R.string.lng_error_300000007);
        localErrorMap.put("lng_error_301000001", R.string.lng_error_301000001);
        localErrorMap.put("lng_error_301000002", R.string.lng_error_301000002);
        localErrorMap.put("lng_error_301000003", R.string.lng_error_301000003);
        localErrorMap.put("lng_error_301000004", R.string.lng_error_301000004);
        localErrorMap.put("lng_error_301000005", R.string.lng_error_301000005);
        localErrorMap.put("lng_error_301000006", R.string.lng_error_301000006);
        localErrorMap.put("lng_error_301000007", R.string.lng_error_301000007);
        localErrorMap.put("lng_error_301000008", R.string.lng_error_301000008);
        localErrorMap.put("lng_error_301000009", R.string.lng_error_301000009);
        localErrorMap.put("lng_error_301000010", R.string.lng_error_301000010);
        localErrorMap.put("lng_error_301000011", R.string.lng_error_301000011);
        localErrorMap.put("lng_error_301000012", R.string.lng_error_301000012);
        localErrorMap.put("lng_error_301000013", R.string.lng_error_301000013);
        localErrorMap.put("lng_error_301000014", R.string.lng_error_301000014);
        localErrorMap.put("lng_error_301000015", R.string.lng_error_301000015);
        localErrorMap.put("lng_error_301000016", R.string.lng_error_301000016);
        localErrorMap.put("lng_error_301000017", R.string.lng_error_301000017);
        localErrorMap.put("lng_error_301000018", R.string.lng_error_301000018);
        localErrorMap.put("lng_error_301000019", R.string.lng_error_301000019);
        localErrorMap.put("lng_error_301000020", R.string.lng_error_301000020);
        localErrorMap.put("lng_error_301000021", R.string.lng_error_301000021);
        localErrorMap.put("lng_error_301000022", R.string.lng_error_301000022);
        localErrorMap.put("lng_error_301000023", R.string.lng_error_301000023);
        localErrorMap.put("lng_error_301000024", R.string.lng_error_301000024);
        localErrorMap.put("lng_error_301000025", R.string.lng_error_301000025);
        localErrorMap.put("lng_error_301000026", R.string.lng_error_301000026);
        localErrorMap.put("lng_error_301000027", R.string.lng_error_301000027);
        localErrorMap.put("lng_error_301000028", R.string.lng_error_301000028);
        localErrorMap.put("lng_error_301000029", R.string.lng_error_301000029);
        localErrorMap.put("lng_error_301000030", R.string.lng_error_301000030);
        localErrorMap.put("lng_error_301000031", R.string.lng_error_301000031);
        localErrorMap.put("lng_error_301000032", R.string.lng_error_301000032);
        localErrorMap.put("lng_error_301000033", R.string.lng_error_301000033);
        localErrorMap.put("lng_error_301000034", R.string.lng_error_301000034);
        localErrorMap.put("lng_error_301000035", R.string.lng_error_301000035);
        // In a HashMap, the order of put calls has no effect on lookups. Placing
        // lng_error_302000014 ahead of lng_error_302000001 changes nothing, and entries can go
        // anywhere in this method.
        localErrorMap.put("lng_error_302000014", R.string.lng_error_302000014);
        localErrorMap.put("lng_error_302000001", R.string.lng_error_302000001);
        localErrorMap.put("lng_error_302000002", R.string.lng_error_302000002);
        localErrorMap.put("lng_error_302000003", R.string.lng_error_302000003);
        localErrorMap.put("lng_error_302000004", R.string.lng_error_302000004);
        localErrorMap.put("lng_error_302000005", R.string.lng_error_302000005);
        localErrorMap.put("lng_error_302000006", R.string.lng_error_302000006);
        localErrorMap.put("lng_error_302000007", R.string.lng_error_302000007);
        localErrorMap.put("lng_error_302000008", R.string.lng_error_302000008);
        localErrorMap.put("lng_error_302000009", R.string.lng_error_302000009);
        localErrorMap.put("lng_error_302000010", R.string.lng_error_302000010);
        localErrorMap.put("lng_error_302000011", R.string.lng_error_302000011);
        localErrorMap.put("lng_error_302000012", R.string.lng_error_302000012);
        localErrorMap.put("lng_error_302000013", R.string.lng_error_302000013);


        localErrorMap.put("lng_error_99000100", R.string.lng_error_99000100);
        localErrorMap.put("lng_error_99000101", R.string.lng_error_99000101);
        localErrorMap.put("lng_error_99000102", R.string.lng_error_99000102);
        localErrorMap.put("lng_error_99000103", R.string.lng_error_99000103);
        localErrorMap.put("lng_error_99000104", R.string.lng_error_99000104);
        localErrorMap.put("lng_error_99000105", R.string.lng_error_99000105);
        localErrorMap.put("lng_error_99100000", R.string.lng_error_99100000);
        localErrorMap.put("lng_error_99100001", R.string.lng_error_99100001);
        localErrorMap.put("lng_error_99100002", R.string.lng_error_99100002);
        localErrorMap.put("lng_error_99100003", R.string.lng_error_99100003);
        localErrorMap.put("lng_error_99100004", R.string.lng_error_99100004);
        localErrorMap.put("lng_error_99100005", R.string.lng_error_99100005);
        localErrorMap.put("lng_error_99100006", R.string.lng_error_99100006);
        localErrorMap.put("lng_error_99100007", R.string.lng_error_99100007);
        localErrorMap.put("lng_error_99100008", R.string.lng_error_99100008);
        localErrorMap.put("lng_error_99100009", R.string.lng_error_99100009);
        localErrorMap.put("lng_error_99100010", R.string.lng_error_99100010);
        localErrorMap.put("lng_error_99100011", R.string.lng_error_99100011);
        localErrorMap.put("lng_error_99100012", R.string.lng_error_99100012);
        localErrorMap.put("lng_error_99100013", R.string.lng_error_99100013);

        // This entry sits before lng_error_99100014 to lng_error_99100020, but lookup does not
        // depend on position. The blank lines around these groups only split up the source.
        localErrorMap.put("lng_error_99100021", R.string.lng_error_99100021);
        localErrorMap.put("lng_error_99100014", R.string.lng_error_99100014);
        localErrorMap.put("lng_error_99100015", R.string.lng_error_99100015);
        localErrorMap.put("lng_error_99100016", R.string.lng_error_99100016);
        localErrorMap.put("lng_error_99100017", R.string.lng_error_99100017);
        localErrorMap.put("lng_error_99100018", R.string.lng_error_99100018);
        localErrorMap.put("lng_error_99100019", R.string.lng_error_99100019);
        localErrorMap.put("lng_error_99100020", R.string.lng_error_99100020);

        localErrorMap.put("lng_error_99100100", R.string.lng_error_99100100);
        localErrorMap.put("lng_error_99100101", R.string.lng_error_99100101);
        localErrorMap.put("lng_error_99100102", R.string.lng_error_99100102);
        localErrorMap.put("lng_error_99100200", R.string.lng_error_99100200);
        localErrorMap.put("lng_error_99100201", R.string.lng_error_99100201);
        localErrorMap.put("lng_error_99100300", R.string.lng_error_99100300);
        localErrorMap.put("lng_error_99100400", R.string.lng_error_99100400);
        localErrorMap.put("lng_error_99100401", R.string.lng_error_99100401);
        localErrorMap.put("lng_error_99100402", R.string.lng_error_99100402);

        localErrorMap.put("lng_error_99100500", R.string.lng_error_99100500);
        localErrorMap.put("lng_error_99100501", R.string.lng_error_99100501);
        localErrorMap.put("lng_error_99100502", R.string.lng_error_99100502);
        localErrorMap.put("lng_error_99100503", R.string.lng_error_99100503);
        localErrorMap.put("lng_error_99100504", R.string.lng_error_99100504);
        localErrorMap.put("lng_error_99100505", R.string.lng_error_99100505);
        localErrorMap.put("lng_error_99100506", R.string.lng_error_99100506);
        localErrorMap.put("lng_error_99100507", R.string.lng_error_99100507);
        localErrorMap.put("lng_error_99100508", R.string.lng_error_99100508);

        localErrorMap.put("lng_error_99100600", R.string.lng_error_99100600);
        localErrorMap.put("lng_error_99100601", R.string.lng_error_99100601);
        localErrorMap.put("lng_error_99100602", R.string.lng_error_99100602);
        localErrorMap.put("lng_error_99100603", R.string.lng_error_99100603);
        localErrorMap.put("lng_error_99100604", R.string.lng_error_99100604);
        localErrorMap.put("lng_error_99100605", R.string.lng_error_99100605);
        localErrorMap.put("lng_error_99100606", R.string.lng_error_99100606);
        localErrorMap.put("lng_error_99100607", R.string.lng_error_99100607);
        localErrorMap.put("lng_error_99100608", R.string.lng_error_99100608);
        localErrorMap.put("lng_error_99100609", R.string.lng_error_99100609);
        localErrorMap.put("lng_error_99100610", R.string.lng_error_99100610);
        localErrorMap.put("lng_error_99100611", R.string.lng_error_99100611);
        localErrorMap.put("lng_error_99100612", R.string.lng_error_99100612);
        localErrorMap.put("lng_error_99100613", R.string.lng_error_99100613);
        localErrorMap.put("lng_error_99100614", R.string.lng_error_99100614);
        localErrorMap.put("lng_error_99100615", R.string.lng_error_99100615);
        localErrorMap.put("lng_error_99100616", R.string.lng_error_99100616);
        localErrorMap.put("lng_error_99100617", R.string.lng_error_99100617);
        localErrorMap.put("lng_error_99100618", R.string.lng_error_99100618);
        localErrorMap.put("lng_error_99100619", R.string.lng_error_99100619);

        localErrorMap.put("lng_error_99100620", R.string.lng_error_99100620);

        localErrorMap.put("lng_error_99100621", R.string.lng_error_99100621);
        localErrorMap.put("lng_error_99100622", R.string.lng_error_99100622);
        localErrorMap.put("lng_error_99100623", R.string.lng_error_99100623);
        localErrorMap.put("lng_error_99100624", R.string.lng_error_99100624);
        localErrorMap.put("lng_error_99100625", R.string.lng_error_99100625);
        localErrorMap.put("lng_error_99100626", R.string.lng_error_99100626);
        localErrorMap.put("lng_error_99100627", R.string.lng_error_99100627);
        localErrorMap.put("lng_error_99100628", R.string.lng_error_99100628);
        localErrorMap.put("lng_error_99100629", R.string.lng_error_99100629);
        localErrorMap.put("lng_error_99100630", R.string.lng_error_99100630);
        localErrorMap.put("lng_error_99100631", R.string.lng_error_99100631);
        localErrorMap.put("lng_error_99100632", R.string.lng_error_99100632);
        localErrorMap.put("lng_error_99100633", R.string.lng_error_99100633);
        localErrorMap.put("lng_error_99100634", R.string.lng_error_99100634);

        localErrorMap.put("lng_error_99100700", R.string.lng_error_99100700);
        localErrorMap.put("lng_error_99100701", R.string.lng_error_99100701);
        localErrorMap.put("lng_error_99100702", R.string.lng_error_99100702);
        localErrorMap.put("lng_error_99100703", R.string.lng_error_99100703);
        localErrorMap.put("lng_error_99100704", R.string.lng_error_99100704);
        localErrorMap.put("lng_error_99100705", R.string.lng_error_99100705);
        localErrorMap.put("lng_error_99100706", R.string.lng_error_99100706);
        localErrorMap.put("lng_error_99100707", R.string.lng_error_99100707);
        localErrorMap.put("lng_error_99100708", R.string.lng_error_99100708);
        localErrorMap.put("lng_error_99100709", R.string.lng_error_99100709);
        localErrorMap.put("lng_error_99100710", R.string.lng_error_99100710);
        localErrorMap.put("lng_error_99100711", R.string.lng_error_99100711);
        localErrorMap.put("lng_error_99100712", R.string.lng_error_99100712);
        localErrorMap.put("lng_error_99100713", R.string.lng_error_99100713);
        localErrorMap.put("lng_error_99100714", R.string.lng_error_99100714);
        localErrorMap.put("lng_error_99100715", R.string.lng_error_99100715);
        localErrorMap.put("lng_error_99100716", R.string.lng_error_99100716);
        localErrorMap.put("lng_error_99100717", R.string.lng_error_99100717);
        localErrorMap.put("lng_error_99100718", R.string.lng_error_99100718);
        localErrorMap.put("lng_error_99100719", R.string.lng_error_99100719);
        localErrorMap.put("lng_error_99100720", R.string.lng_error_99100720);


        localErrorMap.put("lng_error_99100721", R.string.lng_error_99100721);
        localErrorMap.put("lng_error_99100722", R.string.lng_error_99100722);
        localErrorMap.put("lng_error_99100723", R.string.lng_error_99100723);
        localErrorMap.put("lng_error_99100724", R.string.lng_error_99100724);
        localErrorMap.put("lng_error_99100725", R.string.lng_error_99100725);
        localErrorMap.put("lng_error_99100726", R.string.lng_error_99100726);
        localErrorMap.put("lng_error_99100727", R.string.lng_error_99100727);
        localErrorMap.put("lng_error_99100728", R.string.lng_error_99100728);
        localErrorMap.put("lng_error_99100729", R.string.lng_error_99100729);

        localErrorMap.put("lng_error_99100800", R.string.lng_error_99100800);
        localErrorMap.put("lng_error_99100801", R.string.lng_error_99100801);
        localErrorMap.put("lng_error_99100802", R.string.lng_error_99100802);
        localErrorMap.put("lng_error_99100803", R.string.lng_error_99100803);
        localErrorMap.put("lng_error_99100804", R.string.lng_error_99100804);
        localErrorMap.put("lng_error_99100805", R.string.lng_error_99100805);
        localErrorMap.put("lng_error_99100900", R.string.lng_error_99100900);
        localErrorMap.put("lng_error_99100901", R.string.lng_error_99100901);
        localErrorMap.put("lng_error_99100902", R.string.lng_error_99100902);
        localErrorMap.put("lng_error_99100903", R.string.lng_error_99100903);
        localErrorMap.put("lng_error_99100904", R.string.lng_error_99100904);
        localErrorMap.put("lng_error_99100905", R.string.lng_error_99100905);
        // This key has far fewer digits than its neighbours, which all start with 99100. Placement
        // is irrelevant, and it is found only by the exact text "lng_error_131072".
        localErrorMap.put("lng_error_131072", R.string.lng_error_131072);
        localErrorMap.put("lng_error_99100907", R.string.lng_error_99100907);
        localErrorMap.put("lng_error_99100908", R.string.lng_error_99100908);
        localErrorMap.put("lng_error_99100909", R.string.lng_error_99100909);
        localErrorMap.put("lng_error_99100910", R.string.lng_error_99100910);
        localErrorMap.put("lng_error_99100911", R.string.lng_error_99100911);
        localErrorMap.put("lng_error_99100912", R.string.lng_error_99100912);
        localErrorMap.put("lng_error_99100913", R.string.lng_error_99100913);
        localErrorMap.put("lng_error_99100914", R.string.lng_error_99100914);
        localErrorMap.put("lng_error_99100915", R.string.lng_error_99100915);
        localErrorMap.put("lng_error_99100916", R.string.lng_error_99100916);
        localErrorMap.put("lng_error_99100917", R.string.lng_error_99100917);
        localErrorMap.put("lng_error_99100918", R.string.lng_error_99100918);
        localErrorMap.put("lng_error_99100919", R.string.lng_error_99100919);
        localErrorMap.put("lng_error_99100920", R.string.lng_error_99100920);
        localErrorMap.put("lng_error_99100921", R.string.lng_error_99100921);
        localErrorMap.put("lng_error_99100922", R.string.lng_error_99100922);
        localErrorMap.put("lng_error_99100923", R.string.lng_error_99100923);
        localErrorMap.put("lng_error_99100924", R.string.lng_error_99100924);
        localErrorMap.put("lng_error_99100925", R.string.lng_error_99100925);
        localErrorMap.put("lng_error_99200000", R.string.lng_error_99200000);
        localErrorMap.put("lng_error_99200001", R.string.lng_error_99200001);
        localErrorMap.put("lng_error_99200002", R.string.lng_error_99200002);
        // Running initMap again puts the same key with the same id, and put replaces the old
        // value. Repeat calls therefore leave the size and contents unchanged. If the same key
        // were ever put twice with different ids, the later put would win.
        localErrorMap.put("lng_error_99300000", R.string.lng_error_99300000);
    }
}
