/*
 * Keeps two static lookup tables, filled once in the static initializer, that map GATT UUID
 * strings to display names. Type 0 selects the service table and type 1 selects the characteristic
 * table.
 */
package im.utils;

import java.util.HashMap;

/*Gatt constants*/
public class GattAttributes {
    /**
     * The maps are raw types, so lookup has to cast what they return to String.
     */
    private static HashMap serviceNames = new HashMap();
    private static HashMap characteristicNames = new HashMap();
    public static String serialName = "Emulated Serial";
    public static String notifyName = "Notify";
    public static String writeName = "Write";

    static {
        serviceNames.put("0000ff00-0000-1000-8000-00805f9b34fb", serialName);
        characteristicNames.put("0000ff01-0000-1000-8000-00805f9b34fb", notifyName);
        characteristicNames.put("0000ff02-0000-1000-8000-00805f9b34fb", writeName);
    }

    /**
     * Any type other than 0 or 1 gives a size of 0.
     */
    public static int getSize(int type) {
        switch (type) {
            case 0:
                return serviceNames.size();
            case 1:
                return characteristicNames.size();
        }
        return 0;
    }

    /**
     * Returns defaultName when the type is not 0 or 1, or when the chosen table has no entry for
     * the uuid.
     */
    public static String lookup(String uuid, String defaultName, int type) {
        String name = null;
        switch (type) {
            case 0:
                name = (String) serviceNames.get(uuid);
                break;
            case 1:
                name = (String) characteristicNames.get(uuid);
                break;
        }
        return name == null ? defaultName : name;
    }
}
