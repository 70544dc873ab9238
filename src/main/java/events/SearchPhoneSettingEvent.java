package events;

/**
 * The search-by-phone setting changed.
 */
public class SearchPhoneSettingEvent {
}
