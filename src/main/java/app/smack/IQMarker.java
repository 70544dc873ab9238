package app.smack;

/**
 * 标记接口
 */

public interface IQMarker
{
}
