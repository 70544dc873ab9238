/*
 * Builds a wrapper around a context whose configuration copy carries the given locale. On API 24
 * and later it also sets a one-locale list on that configuration and as the process-wide default
 * list.
 */
package ak.im.uitls

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class MyLocaleWrapper(base:Context) : ContextWrapper(base){

    companion object{
        @JvmStatic
        fun wrap(cxt:Context,newLocale:Locale):ContextWrapper{
            var newCxt:Context ?= null
            val conf = Configuration(cxt.resources.configuration)
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                conf.setLocale(newLocale)
                val localeList = LocaleList(newLocale)
                // This changes the default locale list for the whole process, not just the
                // returned context.
                LocaleList.setDefault(localeList)
                conf.setLocales(localeList)
                newCxt = cxt.createConfigurationContext(conf)
            } else {
                conf.setLocale(newLocale)
                newCxt = cxt.createConfigurationContext(conf)
            }
            return ContextWrapper(newCxt)
        }
    }
}
