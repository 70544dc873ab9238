/*
 * Lists the kinds of user action reported to the action log, each tied to a fixed type number that
 * getValue returns. The numbers are not contiguous: gaps such as 1, 2 and 28 to 39 have no
 * constant.
 */
package ak.im.module;

/**
 * Kinds of user actions reported to the server's action log; the value is the type number sent
 * as "t".
 */
public enum AppAction {
    APP_ACTION_0(0),
    APP_ACTION_3(3),
    APP_ACTION_4(4),
    APP_ACTION_5(5),
    APP_ACTION_9(9),
    APP_ACTION_10(10),
    APP_ACTION_11(11),
    APP_ACTION_13(13),
    APP_ACTION_14(14),
    APP_ACTION_15(15),
    APP_ACTION_16(16),
    APP_ACTION_17(17),
    APP_ACTION_18(18),
    APP_ACTION_19(19),
    APP_ACTION_20(20),
    APP_ACTION_21(21),
    APP_ACTION_22(22),
    APP_ACTION_23(23),
    APP_ACTION_24(24),
    APP_ACTION_25(25),
    APP_ACTION_26(26),
    APP_ACTION_27(27),
    APP_ACTION_40(40),
    APP_ACTION_41(41),
    APP_ACTION_42(42),
    APP_ACTION_43(43),
    APP_ACTION_44(44),
    APP_ACTION_45(45),
    APP_ACTION_46(46),
    APP_ACTION_50(50),
    APP_ACTION_51(51),
    APP_ACTION_70(70),
    APP_ACTION_71(71),
    APP_ACTION_72(72),
    APP_ACTION_82(82),
    APP_ACTION_83(83),
    APP_ACTION_84(84),
    APP_ACTION_85(85);

    /**
     * The number is fixed per constant and does not depend on ordinal(), so reordering or
     * inserting constants keeps the numbers sent; callers use getValue, not ordinal.
     */
    private final int value;

    AppAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
