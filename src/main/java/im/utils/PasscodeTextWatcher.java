/*
 * Drives a six-digit passcode screen. Each time the input holds exactly six characters, an Integer
 * tag on the input picks the step: store a new passcode, confirm it, or send it to the server for
 * verification in one of several scenes, including enabling biometric unlock (tag 6, handled by
 * EnableBiometricObserver). The first entry of a new passcode is held in UserManager's shared
 * searchKeyword field until the confirming entry is compared against it. Server calls run on the
 * io scheduler and deliver on the main thread, bound to the activity through AutoDispose. Their
 * observers close the progress and full-window dialogs and report the outcome to callback.
 */
package im.utils;

import app.im.StringResourceIds;
import app.im.ResourceIds;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.EditableTextView;
import app.im.ui.view.AutoDisposeBindable;
import com.uber.autodispose.ObservableSubscribeProxy;
import app.event.ToastEvent;
import callback.Callback;
import kotlin.jvm.functions.Function2;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Attach as a TextWatcher on the passcode input; beforeTextChanged and onTextChanged are empty, so
 * all logic runs once per edit in afterTextChanged.
 */
class PasscodeTextWatcher implements TextWatcher {
    final EditableTextView editText;
    final TextView tipView;
    /**
     * Must implement AutoDisposeBindable, since every request casts it to that type; step 6 also
     * needs a FragmentActivity for biometric setup.
     */
    final Activity activity;
    final View firstStepView;
    final View secondStepView;
    final IBaseActivity baseActivity;
    /**
     * A value of 1 sends false as the third argument of setSecurityCode; any other value sends
     * true.
     */
    final int scene;
    /**
     * Receives the boolean outcome of the server steps; it may be null, and every call site checks
     * for that first.
     */
    final Callback callback;
    /**
     * Invoked with 1 and the server's String reply when verification for a passcode change
     * succeeds; it must be non-null whenever the step tag can be 3.
     */
    final Function2 verifiedCallback;
    /**
     * Read only in the night-lock step, as the first two arguments of setUserNightClock.
     */
    final Pair talbeVoArgs;

    PasscodeTextWatcher(EditableTextView editText,
                        TextView tipView,
                        Activity activity,
                        View firstStepView,
                        View secondStepView,
                        IBaseActivity baseActivity,
                        int scene,
                        Callback callback,
                        Function2 verifiedCallback,
                        Pair talbeVoArgs) {
        this.editText = editText;
        this.tipView = tipView;
        this.activity = activity;
        this.firstStepView = firstStepView;
        this.secondStepView = secondStepView;
        this.baseActivity = baseActivity;
        this.scene = scene;
        this.callback = callback;
        this.verifiedCallback = verifiedCallback;
        this.talbeVoArgs = talbeVoArgs;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = editText.getText().toString();
        // Only a length of exactly six acts. Clearing the field with setText("") re-enters this
        // method with length 0, which is ignored, so a reset never triggers another step.
        if (code.length() == 6) {
            // The input must carry an Integer under security_purpose; a missing tag unboxes null
            // and throws. Values outside 1 to 6 do nothing.
            int tag = (Integer) editText.getTag(ResourceIds.security_purpose);
            if (tag == 1) {
                // first entry of a new passcode, ask for it again
                UserManager.getInstance().searchKeyword = code;
                // Switches the UI to the confirmation step: swap the views, clear the input and
                // move the tag to 2 so the next six digits are compared against this entry.
                tipView.setText(ResourceUtils.getString(activity, StringResourceIds.lng_security_passcode_set_tip4));
                firstStepView.setVisibility(View.GONE);
                secondStepView.setVisibility(View.VISIBLE);
                editText.setText("");
                editText.setTag(ResourceIds.security_purpose, 2);
            } else if (tag == 2) {
                // confirmation of the new passcode
                if (UserManager.getInstance().searchKeyword.equals(code)) {
                    //设置密码
                    baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                    // The token travels as a tag on the input; when it is absent, an empty string
                    // is sent instead.
                    String token = (String) editText.getTag(ResourceIds.security_token);
                    ((ObservableSubscribeProxy) UserManager.getInstance().
                            setSecurityCode(code, token != null ? token : "",
                                    scene != 1).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).
                            subscribe(new SetupBiometricObserver(this, code));
                    // This runs right after subscribing, before the reply arrives, because the
                    // request runs on the io scheduler; SetupBiometricObserver closes the dialog
                    // again when the reply lands.
                    baseActivity.dismissFullWindowDialog();
                } else {
                    // On a mismatched confirmation only the input is cleared, so the tag stays 2
                    // and the next six digits are compared with the same first entry.
                    editText.setText("");
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(activity, StringResourceIds.please_input_passcode_error)));
                }
            } else if (tag == 3) {
                // verify the passcode before changing it
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                ((ObservableSubscribeProxy) UserManager.getInstance().verifySecurityCode(code, Akeychat.MFAScene.MFA_CHANGE_PASSCODE).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).subscribe(new observer.ObservableCallback() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        baseActivity.dismissPGDialog();
                        // Any transport error ends the change flow: both dialogs close and
                        // callback gets false.
                        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
                        baseActivity.dismissFullWindowDialog();
                        if (callback != null) {
                            callback.invoke(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        baseActivity.dismissPGDialog();
                        // An OpBaseResult reply means the server rejected the passcode; any other
                        // reply is taken as the verification token.
                        if (o instanceof Akeychat.OpBaseResult) {
                            baseActivity.dismissFullWindowDialog();
                            if (callback != null) {
                                callback.invoke(false);
                            }
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(((Akeychat.OpBaseResult) o).getDescription()));
                        } else {
                            // On success the full-window dialog stays open and callback is not
                            // invoked; the token goes to verifiedCallback with 1, and a non-String
                            // reply throws ClassCastException here.
                            verifiedCallback.invoke(1, (String) o);
                        }
                    }
                });
            } else if (tag == 4) {
                // verify the passcode before deleting it
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                ((ObservableSubscribeProxy) UserManager.getInstance().verifySecurityCode(code, Akeychat.MFAScene.MFA_DELETE_PASSCODE).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).subscribe(new observer.ObservableCallback() {
                    @Override
                    public void onError(Throwable e) {
                        baseActivity.dismissPGDialog();
                        super.onError(e);
                        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
                        baseActivity.dismissFullWindowDialog();
                        if (callback != null) {
                            callback.invoke(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        baseActivity.dismissPGDialog();
                        baseActivity.dismissFullWindowDialog();
                        if (o instanceof Akeychat.OpBaseResult) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(((Akeychat.OpBaseResult) o).getDescription()));
                            if (callback != null) {
                                callback.invoke(false);
                            }
                        } else {
                            // The activity is finished before callback.invoke(true), so the
                            // callback runs while the activity is already finishing.
                            activity.finish();
                            if (callback != null) {
                                callback.invoke(true);
                            }
                        }
                    }
                });
            } else if (tag == 5) {
                // verify the passcode before switching the night lock off
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                ((ObservableSubscribeProxy) UserManager.getInstance().verifySecurityCode(code, Akeychat.MFAScene.MFA_NIGHT_LOCK_OFF).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).
                        subscribe(new observer.ObservableCallback() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                baseActivity.dismissFullWindowDialog();
                                baseActivity.dismissPGDialog();
                                EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
                                if (callback != null) {
                                    callback.invoke(false);
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                // The full-window dialog closes on any reply. On success the
                                // progress dialog stays up until the night-lock request below
                                // answers.
                                baseActivity.dismissFullWindowDialog();
                                // On success the reply is cast to String and sent as the token.
                                // talbeVoArgs.first must be a Boolean and second a String.
                                if (o instanceof Akeychat.OpBaseResult) {
                                    // A rejected passcode closes the progress dialog here, because
                                    // no second request follows.
                                    baseActivity.dismissPGDialog();
                                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(((Akeychat.OpBaseResult) o).getDescription()));
                                    if (callback != null) {
                                        callback.invoke(false);
                                    }
                                } else {
                                    //更新夜间模式
                                    ((ObservableSubscribeProxy) UserManager.getInstance().setUserNightClock((Boolean) talbeVoArgs.first, (String) talbeVoArgs.second, (String) o)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).subscribe(new observer.ObservableCallback() {
                                        @Override
                                        public void onNext(Object o) {
                                            // The night-lock reply is cast to
                                            // UserTalbeVoSetResponse; other types throw here.
                                            onNext((Akeychat.UserTalbeVoSetResponse) o);
                                        }

                                        public void onNext(Akeychat.UserTalbeVoSetResponse iq) {
                                            baseActivity.dismissPGDialog();
                                            // A return code of 0 counts as success. The server
                                            // description is toasted only on failure, and callback
                                            // always receives the boolean.
                                            boolean isSuccess = iq.getResult().getReturnCode() == 0;
                                            if (!isSuccess) {
                                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(iq.getResult().getDescription()));
                                            }
                                            if (callback != null) {
                                                callback.invoke(isSuccess);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The progress dialog kept open since verification
                                            // closes here as well as in onNext, so both outcomes
                                            // of the second request end it.
                                            baseActivity.dismissPGDialog();
                                            Log.e(AkeyChatUtils.logTag, "setUserNightClock error is " + e.getMessage());
                                            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
                                            if (callback != null) {
                                                callback.invoke(false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            } else if (tag == 6) {
                // verify the passcode before enabling biometric unlock
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                ((ObservableSubscribeProxy) UserManager.getInstance().verifySecurityCode(code, Akeychat.MFAScene.MFA_ENABLE_BR).map(o -> (Object) o).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).as(((AutoDisposeBindable) activity).bindAutoDispose())).subscribe(new EnableBiometricObserver(this, code));
            }
        }
    }
}
