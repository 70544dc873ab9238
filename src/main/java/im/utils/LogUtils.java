package im.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogUtils {


    public static void init() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  // Whether to show thread info or not
                .methodCount(3)         // How many method line to show
                .methodOffset(1)        // Hides internal method calls up to offset
                .tag("AKLogUtil")   // Global tag for every log
                .build();

        // isLoggable returns false for every priority and tag, so this adapter prints nothing sent
        // through Logger.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {

                return false ;
            }
        });


    }


    /**
     * Returns false for every input.
     */
    public static boolean isStandardXML(String xml){

        return false;
    }
    public static void myTestLog(String info){
        Log.e("mtl",info);
    }


}
