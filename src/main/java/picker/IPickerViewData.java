package picker;

/**
 * An entry of a picker wheel; the wheel shows getPickerViewText().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
