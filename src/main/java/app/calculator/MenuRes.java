/*
 * Holds one mutable static int, app_menu, with value 0x7f0f0000.
 */
package app.calculator;

public abstract class MenuRes {

    public static int app_menu = 0x7f0f0000;
}
