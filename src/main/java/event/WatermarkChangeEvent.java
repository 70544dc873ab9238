package event;

/**
 * The watermark setting changed.
 */
public class WatermarkChangeEvent {
}
