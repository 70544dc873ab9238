/*
 * Part of the stand-in for Android-PickerView's WheelView (com.contrarywind), which no registry
 * serves: an item that gives its own label; a wheel shows other items by toString().
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
