package im.utils;

import logger.AndroidLogAdapter;
import logger.Logger2;
import logger.PrettyFormatStrategy;

public class LogUtils {


    public static void init() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  // Whether to show thread info or not
                .methodCount(3)         // How many method line to show
                .methodOffset(1)        // Hides internal method calls up to offset
                .tag("AKLogUtil")   // Global tag for every log
                .build();

        // isLoggable returns false for every priority and tag, so this adapter prints nothing sent
        // through Logger2.
        Logger2.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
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
