/*
 * Part of the stand-in for Android-PickerView's WheelView (com.contrarywind), which no registry
 * serves: told the index a wheel comes to rest on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
