package app.event;

/**
 * Posted when the licence changes whether bots and channels are supported; screens re-read
 * AppConfigManager.
 */
public class BotSupportChangedEvent {
}
