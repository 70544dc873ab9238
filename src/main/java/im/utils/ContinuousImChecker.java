/*
 * Reports a repeated message: the same content within one second of the previous call counts as
 * continuous, using static state shared by all callers.
 */
package im.utils;

/**
 * 辅助判断连续IM检测器
 */
public class ContinuousImChecker {
    private static long lastTime = 0;
    private static String lastContent;
    public static boolean isContinuousIm(String content) {
        long time = System.currentTimeMillis();
        if(lastTime == 0){
            lastTime = time;
            lastContent = content;
            return false;
        }
        // For example, the same text 800 ms later returns true, but 1200 ms later returns false.
        // Every call stores its own time and text.
        if(time - lastTime < 1000 && lastContent.equals(content)){
            Log.i("ContinuousIMCheck", "time space :" + (time - lastTime));
            lastTime = time;
            lastContent = content;
            return true;
        }
        else{
            lastTime = time;
            lastContent = content;
            return false;
        }
    }

}
