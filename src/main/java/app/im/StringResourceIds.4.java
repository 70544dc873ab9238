package app.im;

/**
 * Static integer resource IDs for the complaint, account deactivation and error message strings.
 */
public abstract class StringResourceIds {

    /**
     * Every field is public, static and not final, so none is a compile-time constant. Callers
     * read the current value at run time instead of a copy fixed when they were compiled. A field
     * cannot be used as a case label in a switch. Any code that can reach this class can also
     * reassign it.
     */
    public static int lng_complain_info_type = 2131953316;
    public static int lng_complain_item = 2131953317;
    public static int lng_complain_item_add_complain = 2131953318;
    public static int lng_complain_item_add_new = 2131953319;
    public static int lng_complain_item_already_withdraw = 2131953320;
    public static int lng_complain_item_show_detail = 2131953321;
    public static int lng_complain_item_title = 2131953322;
    public static int lng_complain_item_type = 2131953323;
    public static int lng_complain_item_withdraw = 2131953324;
    public static int lng_complain_withdraw_confirm = 2131953325;
    public static int lng_complain_withdraw_result = 2131953326;
    /**
     * lng_contacts and lng_customer_nick sort after every lng_complain_ name because "cont" and
     * "cu" come after "comp". This group has 13 fields, so the value rises by 12, from 2131953316
     * to 2131953328.
     */
    public static int lng_contacts = 2131953327;
    public static int lng_customer_nick = 2131953328;

    /**
     * This group runs from 2131953329 to 2131953345, which is 17 fields. It starts right after
     * lng_customer_nick because "d" sorts after "c".
     */
    public static int lng_deactivate_account_auto = 2131953329;
    /**
     * The interval suffixes sort as text, so they appear in the order 1, 12, 24, 3, 6 rather than
     * 1, 3, 6, 12, 24. Code that walks these fields by value gets them in this text order.
     */
    public static int lng_deactivate_account_auto_interval_1 = 2131953330;
    public static int lng_deactivate_account_auto_interval_12 = 2131953331;
    public static int lng_deactivate_account_auto_interval_24 = 2131953332;
    public static int lng_deactivate_account_auto_interval_3 = 2131953333;
    public static int lng_deactivate_account_auto_interval_6 = 2131953334;
    /**
     * "_title" sorts after every "_interval_" digit suffix because letters come after digits. That
     * is why the title field follows the numbered intervals.
     */
    public static int lng_deactivate_account_auto_interval_title = 2131953335;
    public static int lng_deactivate_account_auto_set_error_alert = 2131953336;
    public static int lng_deactivate_account_auto_tip_subtitle = 2131953337;
    public static int lng_deactivate_account_auto_tip_title = 2131953338;
    /**
     * lng_deactivate_account_auto_tip_title2 sorts after lng_deactivate_account_auto_tip_title
     * because a name that is a prefix of another comes first.
     */
    public static int lng_deactivate_account_auto_tip_title2 = 2131953339;
    public static int lng_deactivate_account_now = 2131953340;
    public static int lng_deactivate_account_tip1 = 2131953341;
    public static int lng_deactivate_account_tip2 = 2131953342;
    public static int lng_deactivate_account_tip3 = 2131953343;
    public static int lng_deactivate_account_tip4 = 2131953344;
    public static int lng_deactivate_account_title = 2131953345;

    /**
     * lng_desktop_openanother sorts before lng_download_desktop because "de" comes before "do".
     */
    public static int lng_desktop_openanother = 2131953346;
    public static int lng_download_desktop = 2131953347;

    /**
     * Only lng_email_invalid precedes the error block, since "em" sorts before "er". The error
     * fields then continue the same run from 2131953349 onward.
     */
    public static int lng_email_invalid = 2131953348;
    /**
     * Each error field carries a number in its name, but fields are ordered by those digits as
     * text. For example, lng_error_1 is followed by lng_error_10000001, and lng_error_2 comes only
     * after lng_error_19. The error numbers are not contiguous: some, such as 5, 8 and 10007, have
     * no field here.
     */
    public static int lng_error_1 = 2131953349;
    /**
     * lng_error_10000001 comes before lng_error_1000001 because the seventh characters are "0" and
     * "1". In number order it would be the other way round.
     */
    public static int lng_error_10000001 = 2131953350;
    public static int lng_error_10000002 = 2131953351;
    public static int lng_error_10000003 = 2131953352;
    public static int lng_error_1000001 = 2131953353;
    public static int lng_error_10001 = 2131953354;
    public static int lng_error_10002 = 2131953355;
    public static int lng_error_100025 = 2131953356;
    public static int lng_error_100026 = 2131953357;
    public static int lng_error_100027 = 2131953358;
    public static int lng_error_100028 = 2131953359;
    public static int lng_error_10003 = 2131953360;
    public static int lng_error_10004 = 2131953361;
    public static int lng_error_10005 = 2131953362;
    public static int lng_error_10006 = 2131953363;
    /**
     * No field exists for 10007, so lng_error_10008 holds the value right after lng_error_10006
     * (2131953363 to 2131953364). A field's value says nothing about its error number.
     */
    public static int lng_error_10008 = 2131953364;
    public static int lng_error_100100 = 2131953365;
    public static int lng_error_100101 = 2131953366;
    public static int lng_error_100102 = 2131953367;
    public static int lng_error_100104 = 2131953368;
    public static int lng_error_100105 = 2131953369;
    public static int lng_error_100106 = 2131953370;
    public static int lng_error_100107 = 2131953371;
    public static int lng_error_100108 = 2131953372;
    public static int lng_error_100109 = 2131953373;
    public static int lng_error_10011 = 2131953374;
    public static int lng_error_100110 = 2131953375;
    public static int lng_error_100111 = 2131953376;
    public static int lng_error_100112 = 2131953377;
    public static int lng_error_10012 = 2131953378;
    public static int lng_error_10013 = 2131953379;
    public static int lng_error_10015 = 2131953380;
    public static int lng_error_10016 = 2131953381;
    public static int lng_error_10017 = 2131953382;
    public static int lng_error_10018 = 2131953383;
    public static int lng_error_10020 = 2131953384;
    public static int lng_error_10021 = 2131953385;
    public static int lng_error_10022 = 2131953386;
    public static int lng_error_10023 = 2131953387;
    public static int lng_error_10024 = 2131953388;
    public static int lng_error_10103 = 2131953389;
    public static int lng_error_10104 = 2131953390;
    public static int lng_error_10105 = 2131953391;
    public static int lng_error_10106 = 2131953392;
    public static int lng_error_10201 = 2131953393;
    public static int lng_error_10202 = 2131953394;
    /**
     * The 1065xxx names come after the 10201 names. They also come before lng_error_12, because
     * "106" sorts before "12" as text.
     */
    public static int lng_error_1065400 = 2131953395;
    public static int lng_error_1065535 = 2131953396;
    public static int lng_error_1065536 = 2131953397;
    public static int lng_error_1065537 = 2131953398;
    public static int lng_error_1065538 = 2131953399;
    public static int lng_error_1065539 = 2131953400;
    public static int lng_error_1065540 = 2131953401;
    public static int lng_error_1065541 = 2131953402;
    public static int lng_error_1065542 = 2131953403;
    public static int lng_error_1065543 = 2131953404;
    public static int lng_error_1065544 = 2131953405;
    public static int lng_error_1065545 = 2131953406;
    public static int lng_error_1065546 = 2131953407;
    public static int lng_error_1065547 = 2131953408;
    public static int lng_error_1065548 = 2131953409;
    /**
     * lng_error_12 lands between the 1065548 and 131072 fields purely by text order. Its number is
     * much smaller than either.
     */
    public static int lng_error_12 = 2131953410;
    public static int lng_error_131072 = 2131953411;
    public static int lng_error_16 = 2131953412;
    public static int lng_error_17 = 2131953413;
    public static int lng_error_18 = 2131953414;
    public static int lng_error_19 = 2131953415;
    /**
     * lng_error_2 comes after all names that start with "1". Under text order it can only be
     * followed by names whose next character is 0 or higher, so lng_error_20 comes right after it.
     */
    public static int lng_error_2 = 2131953416;
    public static int lng_error_20 = 2131953417;
    /**
     * lng_error_200000 sorts before lng_error_200000001 because it is a prefix of it. After that,
     * the longer numbers fall between 200000 and 200100 purely by their digits.
     */
    public static int lng_error_200000 = 2131953418;
    public static int lng_error_200000001 = 2131953419;
    public static int lng_error_200000003 = 2131953420;
    public static int lng_error_200000004 = 2131953421;
    public static int lng_error_200000005 = 2131953422;
    public static int lng_error_200000006 = 2131953423;
    public static int lng_error_200000007 = 2131953424;
    public static int lng_error_200000008 = 2131953425;
    public static int lng_error_200000010 = 2131953426;
    public static int lng_error_200000076 = 2131953427;
    public static int lng_error_200000115 = 2131953428;
    public static int lng_error_200100 = 2131953429;
    public static int lng_error_200101 = 2131953430;
    public static int lng_error_200102 = 2131953431;
    public static int lng_error_201000115 = 2131953432;
    public static int lng_error_20101 = 2131953433;
    public static int lng_error_20102 = 2131953434;
    public static int lng_error_20103 = 2131953435;
    public static int lng_error_20104 = 2131953436;
    public static int lng_error_20105 = 2131953437;
    public static int lng_error_20106 = 2131953438;
    public static int lng_error_20107 = 2131953439;
    public static int lng_error_20108 = 2131953440;
    public static int lng_error_20109 = 2131953441;
    public static int lng_error_20110 = 2131953442;
    public static int lng_error_20111 = 2131953443;
    public static int lng_error_20112 = 2131953444;
    public static int lng_error_20113 = 2131953445;
    public static int lng_error_20201 = 2131953446;
    public static int lng_error_20202 = 2131953447;
    public static int lng_error_20203 = 2131953448;
    public static int lng_error_20300 = 2131953449;
    public static int lng_error_20301 = 2131953450;
    public static int lng_error_20302 = 2131953451;
    public static int lng_error_20303 = 2131953452;
    public static int lng_error_20401 = 2131953453;
    public static int lng_error_20402 = 2131953454;
    public static int lng_error_20403 = 2131953455;
    public static int lng_error_20404 = 2131953456;
    public static int lng_error_20405 = 2131953457;
    public static int lng_error_20406 = 2131953458;
    /**
     * No field exists for 20407 between 20406 and 20408. The values still step by one here.
     */
    public static int lng_error_20408 = 2131953459;
    public static int lng_error_20500 = 2131953460;
    public static int lng_error_20501 = 2131953461;
    public static int lng_error_20502 = 2131953462;
    public static int lng_error_20503 = 2131953463;
    public static int lng_error_20504 = 2131953464;
    public static int lng_error_20505 = 2131953465;
    public static int lng_error_20506 = 2131953466;
    public static int lng_error_20507 = 2131953467;
    public static int lng_error_20508 = 2131953468;
    public static int lng_error_21 = 2131953469;
    public static int lng_error_22 = 2131953470;
    public static int lng_error_23 = 2131953471;
    public static int lng_error_24 = 2131953472;
    public static int lng_error_28 = 2131953473;
    public static int lng_error_3 = 2131953474;
    public static int lng_error_30 = 2131953475;
    /**
     * The 300000xxx and 300001xxx names come before 30001 because the text "300000" sorts before
     * "30001". The reverse holds for the numbers.
     */
    public static int lng_error_300000001 = 2131953476;
    public static int lng_error_300000002 = 2131953477;
    public static int lng_error_300000003 = 2131953478;
    public static int lng_error_300000004 = 2131953479;
    public static int lng_error_300000005 = 2131953480;
    public static int lng_error_300000006 = 2131953481;
    public static int lng_error_300000007 = 2131953482;
    public static int lng_error_300000008 = 2131953483;
    public static int lng_error_300000010 = 2131953484;
    public static int lng_error_300000115 = 2131953485;
    public static int lng_error_300001001 = 2131953486;
    public static int lng_error_300001002 = 2131953487;
    public static int lng_error_300001003 = 2131953488;
    public static int lng_error_300001004 = 2131953489;
    public static int lng_error_300001005 = 2131953490;
    public static int lng_error_300001007 = 2131953491;
    public static int lng_error_300001008 = 2131953492;
    public static int lng_error_300001009 = 2131953493;
    public static int lng_error_300001010 = 2131953494;
    public static int lng_error_300001011 = 2131953495;
    public static int lng_error_300001016 = 2131953496;
    public static int lng_error_300001017 = 2131953497;
    public static int lng_error_300001018 = 2131953498;
    public static int lng_error_300001019 = 2131953499;
    public static int lng_error_300001020 = 2131953500;
    public static int lng_error_300001021 = 2131953501;
    public static int lng_error_300001022 = 2131953502;
    public static int lng_error_300001023 = 2131953503;
    public static int lng_error_300001024 = 2131953504;
    public static int lng_error_300001025 = 2131953505;
    public static int lng_error_300001026 = 2131953506;
    public static int lng_error_300001027 = 2131953507;
    public static int lng_error_300001028 = 2131953508;
    public static int lng_error_300001029 = 2131953509;
    public static int lng_error_30001 = 2131953510;
    public static int lng_error_30002 = 2131953511;
    public static int lng_error_30003 = 2131953512;
    public static int lng_error_30004 = 2131953513;
    public static int lng_error_30005 = 2131953514;
    public static int lng_error_30006 = 2131953515;
    public static int lng_error_30007 = 2131953516;
    public static int lng_error_30008 = 2131953517;
    public static int lng_error_30009 = 2131953518;
    public static int lng_error_30010 = 2131953519;
    public static int lng_error_30011 = 2131953520;
    public static int lng_error_30012 = 2131953521;
    public static int lng_error_30013 = 2131953522;
    public static int lng_error_30014 = 2131953523;
    public static int lng_error_30015 = 2131953524;
    public static int lng_error_301000001 = 2131953525;
    public static int lng_error_301000002 = 2131953526;
    public static int lng_error_301000003 = 2131953527;
    public static int lng_error_301000004 = 2131953528;
    public static int lng_error_301000005 = 2131953529;
    public static int lng_error_301000006 = 2131953530;
    public static int lng_error_301000007 = 2131953531;
    public static int lng_error_301000008 = 2131953532;
    public static int lng_error_301000009 = 2131953533;
    public static int lng_error_301000010 = 2131953534;
    public static int lng_error_301000011 = 2131953535;
    public static int lng_error_301000012 = 2131953536;
    public static int lng_error_301000013 = 2131953537;
    public static int lng_error_301000014 = 2131953538;
    public static int lng_error_301000015 = 2131953539;
    public static int lng_error_301000016 = 2131953540;
    public static int lng_error_301000017 = 2131953541;
    public static int lng_error_301000018 = 2131953542;
    public static int lng_error_301000019 = 2131953543;
    public static int lng_error_301000020 = 2131953544;
    public static int lng_error_301000021 = 2131953545;
    public static int lng_error_301000022 = 2131953546;
    public static int lng_error_301000023 = 2131953547;
    public static int lng_error_301000024 = 2131953548;
    public static int lng_error_301000025 = 2131953549;
    public static int lng_error_301000026 = 2131953550;
    public static int lng_error_301000027 = 2131953551;
    public static int lng_error_301000028 = 2131953552;
    public static int lng_error_301000029 = 2131953553;
    public static int lng_error_301000030 = 2131953554;
    public static int lng_error_301000031 = 2131953555;
    public static int lng_error_301000032 = 2131953556;
    public static int lng_error_301000033 = 2131953557;
    public static int lng_error_301000034 = 2131953558;
    public static int lng_error_301000035 = 2131953559;
    public static int lng_error_302000001 = 2131953560;
    public static int lng_error_302000002 = 2131953561;
    public static int lng_error_302000003 = 2131953562;
    public static int lng_error_302000004 = 2131953563;
    public static int lng_error_302000005 = 2131953564;
    public static int lng_error_302000006 = 2131953565;
    public static int lng_error_302000007 = 2131953566;
    public static int lng_error_302000008 = 2131953567;
    public static int lng_error_302000009 = 2131953568;
    public static int lng_error_302000010 = 2131953569;
    public static int lng_error_302000011 = 2131953570;
    public static int lng_error_302000012 = 2131953571;
    public static int lng_error_302000013 = 2131953572;
    public static int lng_error_302000014 = 2131953573;
    public static int lng_error_302000015 = 2131953574;
    public static int lng_error_302000016 = 2131953575;
    public static int lng_error_302000017 = 2131953576;
    public static int lng_error_302000018 = 2131953577;
    public static int lng_error_302000019 = 2131953578;
    public static int lng_error_302000020 = 2131953579;
    public static int lng_error_302000021 = 2131953580;
    public static int lng_error_303000010 = 2131953581;
    public static int lng_error_303000011 = 2131953582;
    public static int lng_error_303000012 = 2131953583;
    public static int lng_error_303000013 = 2131953584;
    public static int lng_error_303000115 = 2131953585;
    public static int lng_error_303000116 = 2131953586;
    public static int lng_error_303000117 = 2131953587;
    public static int lng_error_303000118 = 2131953588;
    public static int lng_error_303000119 = 2131953589;
    public static int lng_error_303000120 = 2131953590;
    public static int lng_error_303000121 = 2131953591;
    public static int lng_error_303000122 = 2131953592;
    public static int lng_error_303000126 = 2131953593;
    /**
     * lng_error_31 comes after every name starting with "30", including all the nine-digit
     * 30xxxxxxx ones.
     */
    public static int lng_error_31 = 2131953594;
    public static int lng_error_32 = 2131953595;
    public static int lng_error_35 = 2131953596;
    public static int lng_error_36 = 2131953597;
    public static int lng_error_37 = 2131953598;
    public static int lng_error_38 = 2131953599;
    public static int lng_error_39 = 2131953600;
    /**
     * lng_error_4 comes after lng_error_39 and before lng_error_40. The same holds for 6, 7 and 9
     * later in the list.
     */
    public static int lng_error_4 = 2131953601;
    public static int lng_error_40 = 2131953602;
    public static int lng_error_41 = 2131953603;
    public static int lng_error_42 = 2131953604;
    public static int lng_error_43 = 2131953605;
    public static int lng_error_44 = 2131953606;
    public static int lng_error_45 = 2131953607;
    public static int lng_error_46 = 2131953608;
    public static int lng_error_48 = 2131953609;
    public static int lng_error_49 = 2131953610;
    public static int lng_error_50 = 2131953611;
    public static int lng_error_50004 = 2131953612;
    public static int lng_error_51 = 2131953613;
    public static int lng_error_52 = 2131953614;
    public static int lng_error_53 = 2131953615;
    public static int lng_error_54 = 2131953616;
    public static int lng_error_55 = 2131953617;
    public static int lng_error_56 = 2131953618;
    public static int lng_error_57 = 2131953619;
    public static int lng_error_58 = 2131953620;
    public static int lng_error_59 = 2131953621;
    public static int lng_error_6 = 2131953622;
    public static int lng_error_60 = 2131953623;
    public static int lng_error_60001 = 2131953624;
    public static int lng_error_60002 = 2131953625;
    public static int lng_error_60003 = 2131953626;
    public static int lng_error_60004 = 2131953627;
    public static int lng_error_60005 = 2131953628;
    public static int lng_error_61 = 2131953629;
    public static int lng_error_62 = 2131953630;
    public static int lng_error_63 = 2131953631;
    public static int lng_error_64 = 2131953632;
    public static int lng_error_65 = 2131953633;
    public static int lng_error_66 = 2131953634;
    public static int lng_error_67 = 2131953635;
    public static int lng_error_68 = 2131953636;
    public static int lng_error_69 = 2131953637;
    public static int lng_error_7 = 2131953638;
    public static int lng_error_70 = 2131953639;
    public static int lng_error_71 = 2131953640;
    public static int lng_error_72 = 2131953641;
    public static int lng_error_73 = 2131953642;
    public static int lng_error_74 = 2131953643;
    public static int lng_error_75 = 2131953644;
    public static int lng_error_76 = 2131953645;
    public static int lng_error_77 = 2131953646;
    public static int lng_error_78 = 2131953647;
    public static int lng_error_79 = 2131953648;
    public static int lng_error_80 = 2131953649;
    public static int lng_error_81 = 2131953650;
    public static int lng_error_82 = 2131953651;
    public static int lng_error_83 = 2131953652;
    public static int lng_error_84 = 2131953653;
    public static int lng_error_85 = 2131953654;
    public static int lng_error_86 = 2131953655;
    public static int lng_error_87 = 2131953656;
    public static int lng_error_88 = 2131953657;
    public static int lng_error_89 = 2131953658;
    public static int lng_error_9 = 2131953659;
    public static int lng_error_90 = 2131953660;
    public static int lng_error_91 = 2131953661;
    public static int lng_error_92 = 2131953662;
    public static int lng_error_93 = 2131953663;
    /**
     * The 990001xx names come before 9901 because "99000" sorts before "9901". The 991xxxxx names
     * come after 9910 because "9910" is a prefix of "99100000".
     */
    public static int lng_error_99000100 = 2131953664;
    public static int lng_error_99000101 = 2131953665;
    public static int lng_error_99000102 = 2131953666;
    public static int lng_error_99000103 = 2131953667;
    public static int lng_error_99000104 = 2131953668;
    public static int lng_error_99000105 = 2131953669;
    public static int lng_error_9901 = 2131953670;
    public static int lng_error_9902 = 2131953671;
    public static int lng_error_9903 = 2131953672;
    public static int lng_error_9904 = 2131953673;
    public static int lng_error_9905 = 2131953674;
    public static int lng_error_9906 = 2131953675;
    public static int lng_error_9907 = 2131953676;
    public static int lng_error_9908 = 2131953677;
    public static int lng_error_9909 = 2131953678;
    public static int lng_error_9910 = 2131953679;
    /**
     * The names from here on are eight-digit numbers starting with 991. They are grouped by their
     * last three digits (000–021, 100–102, 200–201, 300, 400–402, 500–508, 600–625), with no field
     * for any number in between.
     */
    public static int lng_error_99100000 = 2131953680;
    public static int lng_error_99100001 = 2131953681;
    public static int lng_error_99100002 = 2131953682;
    public static int lng_error_99100003 = 2131953683;
    public static int lng_error_99100004 = 2131953684;
    public static int lng_error_99100005 = 2131953685;
    public static int lng_error_99100006 = 2131953686;
    public static int lng_error_99100007 = 2131953687;
    public static int lng_error_99100008 = 2131953688;
    public static int lng_error_99100009 = 2131953689;
    public static int lng_error_99100010 = 2131953690;
    public static int lng_error_99100011 = 2131953691;
    public static int lng_error_99100012 = 2131953692;
    public static int lng_error_99100013 = 2131953693;
    public static int lng_error_99100014 = 2131953694;
    public static int lng_error_99100015 = 2131953695;
    public static int lng_error_99100016 = 2131953696;
    public static int lng_error_99100017 = 2131953697;
    public static int lng_error_99100018 = 2131953698;
    public static int lng_error_99100019 = 2131953699;
    public static int lng_error_99100020 = 2131953700;
    public static int lng_error_99100021 = 2131953701;
    public static int lng_error_99100100 = 2131953702;
    public static int lng_error_99100101 = 2131953703;
    public static int lng_error_99100102 = 2131953704;
    public static int lng_error_99100200 = 2131953705;
    public static int lng_error_99100201 = 2131953706;
    public static int lng_error_99100300 = 2131953707;
    public static int lng_error_99100400 = 2131953708;
    public static int lng_error_99100401 = 2131953709;
    public static int lng_error_99100402 = 2131953710;
    public static int lng_error_99100500 = 2131953711;
    public static int lng_error_99100501 = 2131953712;
    public static int lng_error_99100502 = 2131953713;
    public static int lng_error_99100503 = 2131953714;
    public static int lng_error_99100504 = 2131953715;
    public static int lng_error_99100505 = 2131953716;
    public static int lng_error_99100506 = 2131953717;
    public static int lng_error_99100507 = 2131953718;
    public static int lng_error_99100508 = 2131953719;
    public static int lng_error_99100600 = 2131953720;
    public static int lng_error_99100601 = 2131953721;
    public static int lng_error_99100602 = 2131953722;
    public static int lng_error_99100603 = 2131953723;
    public static int lng_error_99100604 = 2131953724;
    public static int lng_error_99100605 = 2131953725;
    public static int lng_error_99100606 = 2131953726;
    public static int lng_error_99100607 = 2131953727;
    public static int lng_error_99100608 = 2131953728;
    public static int lng_error_99100609 = 2131953729;
    public static int lng_error_99100610 = 2131953730;
    public static int lng_error_99100611 = 2131953731;
    public static int lng_error_99100612 = 2131953732;
    public static int lng_error_99100613 = 2131953733;
    public static int lng_error_99100614 = 2131953734;
    public static int lng_error_99100615 = 2131953735;
    public static int lng_error_99100616 = 2131953736;
    public static int lng_error_99100617 = 2131953737;
    public static int lng_error_99100618 = 2131953738;
    public static int lng_error_99100619 = 2131953739;
    public static int lng_error_99100620 = 2131953740;
    public static int lng_error_99100621 = 2131953741;
    public static int lng_error_99100622 = 2131953742;
    public static int lng_error_99100623 = 2131953743;
    public static int lng_error_99100624 = 2131953744;
    /**
     * This is the highest value in the class. It equals the first value, 2131953316, plus 429,
     * which matches the 430 fields declared.
     */
    public static int lng_error_99100625 = 2131953745;
}
