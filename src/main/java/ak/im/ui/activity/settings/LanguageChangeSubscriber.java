/*
 * Runs when the one-second timer after a language save fires: it closes the settings screen's
 * progress dialog, posts a LanguageChangedEvent and finishes that screen.
 */
package ak.im.ui.activity.settings;

import app.event.LanguageChangedEvent;

import im.utils.EventBusHelper;

import rx.RxObserver;

class LanguageChangeSubscriber  extends RxObserver<Long> {
    SystemSettingActivity outer;
    LanguageChangeSubscriber(SystemSettingActivity activity){
        outer = activity;
    }

    @Override
    public void onNext(Long value){
        outer.getIBaseActivity().dismissPGDialog();
        EventBusHelper.sendEvent(new LanguageChangedEvent());
        outer.finish();
    }

}
