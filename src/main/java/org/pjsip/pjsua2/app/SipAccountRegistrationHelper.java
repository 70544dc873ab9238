/*
 * Registers or unregisters a SipAccount and keeps a shared "register success" flag in step with
 * the outcome. perform runs its checks in a fixed order: a null or invalid account stops it and
 * clears the flag; an unregister may then be skipped by evaluateUnregister; otherwise the thread
 * is registered with pjsip and setRegistration is called. RegistrationContext supplies the flag,
 * logging and thread registration, and performForManager binds these to a VoIpManager's fields.
 * Errors are logged, and they clear the flag only when unregistering.
 */
package org.pjsip.pjsua2.app;

import im.utils.AkeyChatUtils;
import im.utils.Log;

import org.pjsip.pjsua2.AccountInfo;

final class SipAccountRegistrationHelper {

    private static final String TAG = "VoIpManager";

    enum AccountAvailability {
        OK,
        NULL,
        INVALID
    }

    /**
     * The boolean says whether a skipped unregister still clears the flag;
     * SKIP_ALREADY_NOT_REGISTERED leaves it because the flag is already false there.
     */
    enum UnregisterDecision {
        SKIP_ALREADY_NOT_REGISTERED(false),
        SKIP_REG_NOT_ACTIVE(true),
        SKIP_GET_INFO_FAILED(true),
        PROCEED_CLEAR_FLAG_FIRST(true);

        final boolean clearRegisterSuccessOnSkip;

        UnregisterDecision(boolean clearRegisterSuccessOnSkip) {
            this.clearRegisterSuccessOnSkip = clearRegisterSuccessOnSkip;
        }
    }

    interface RegistrationContext {
        void ensureThreadRegisteredInPjSip() throws Exception;

        boolean isRegisterSuccess();

        void logException(Exception e);

        void logInfo(String message);

        void logWarning(String message);

        void setRegisterSuccess(boolean success);
    }

    private SipAccountRegistrationHelper() {
    }

    static AccountAvailability checkAccount(SipAccount mAccount) {
        if (mAccount == null) {
            return AccountAvailability.NULL;
        }
        if (!mAccount.isValid()) {
            return AccountAvailability.INVALID;
        }
        return AccountAvailability.OK;
    }

    /**
     * Checks run in order: a false flag skips without querying the account; otherwise getInfo is
     * read, and null info or an inactive registration gives SKIP_REG_NOT_ACTIVE, while a thrown
     * exception gives SKIP_GET_INFO_FAILED. In perform the account has already passed checkAccount
     * by this point.
     */
    static UnregisterDecision evaluateUnregister(SipAccount mAccount, boolean isRegisterSuccess) {
        if (!isRegisterSuccess) {
            return UnregisterDecision.SKIP_ALREADY_NOT_REGISTERED;
        }
        try {
            AccountInfo info = mAccount.getInfo();
            if (info == null || !info.getRegIsActive()) {
                return UnregisterDecision.SKIP_REG_NOT_ACTIVE;
            }
        } catch (Exception e) {
            return UnregisterDecision.SKIP_GET_INFO_FAILED;
        }
        return UnregisterDecision.PROCEED_CLEAR_FLAG_FIRST;
    }

    static void perform(RegistrationContext context, SipAccount mAccount, boolean isRegister) {
        context.logInfo("registerOrCancelAccount " + isRegister
                + ", isRegisterSuccess=" + context.isRegisterSuccess());
        try {
            if (handleUnavailableAccount(context, checkAccount(mAccount))) {
                return;
            }
            if (!isRegister && handleUnregisterSkip(context, mAccount)) {
                return;
            }
            // The flag is cleared before setRegistration(false), so it already reads false even if
            // the unregister call below then throws.
            if (!isRegister) {
                context.setRegisterSuccess(false);
            }
            // The calling thread is registered with pjsip before any pjsip account call is made
            // from it.
            context.ensureThreadRegisteredInPjSip();
            mAccount.setRegistration(isRegister);
            context.logInfo("registerOrCancelAccount setRegistration done, isRegister="
                    + isRegister);
        } catch (Exception e) {
            handleRegistrationError(context, isRegister, e);
        }
    }

    /**
     * The account and the flag are read from the manager on each call, and the context writes
     * straight back to manager.isRegisterSuccess.
     */
    static void performForManager(final VoIpManager manager, boolean isRegister) {
        perform(new RegistrationContext() {
            @Override
            public void ensureThreadRegisteredInPjSip() {
                manager.makeSureCurrentThreadIsRegisteredInPjSip();
            }

            @Override
            public boolean isRegisterSuccess() {
                return manager.isRegisterSuccess;
            }

            @Override
            public void logException(Exception e) {
                AkeyChatUtils.logException(e);
            }

            @Override
            public void logInfo(String message) {
                Log.i(TAG, message);
            }

            @Override
            public void logWarning(String message) {
                Log.w(TAG, message);
            }

            @Override
            public void setRegisterSuccess(boolean success) {
                manager.isRegisterSuccess = success;
            }
        }, manager.getmAccount(), isRegister);
    }

    /**
     * Returns true when perform must stop; any state other than OK also clears the flag.
     */
    private static boolean handleUnavailableAccount(RegistrationContext context,
            AccountAvailability availability) {
        if (availability == AccountAvailability.OK) {
            return false;
        }
        if (availability == AccountAvailability.NULL) {
            context.logWarning("registerOrCancelAccount skip, account is null");
        } else {
            context.logWarning("registerOrCancelAccount skip, account invalid");
        }
        context.setRegisterSuccess(false);
        return true;
    }

    /**
     * Returns true when the unregister is skipped; PROCEED_CLEAR_FLAG_FIRST returns false before
     * its boolean is read.
     */
    private static boolean handleUnregisterSkip(RegistrationContext context, SipAccount mAccount) {
        UnregisterDecision decision = evaluateUnregister(mAccount, context.isRegisterSuccess());
        if (decision == UnregisterDecision.PROCEED_CLEAR_FLAG_FIRST) {
            return false;
        }
        logUnregisterSkip(context, decision);
        if (decision.clearRegisterSuccessOnSkip) {
            context.setRegisterSuccess(false);
        }
        return true;
    }

    private static void logUnregisterSkip(RegistrationContext context, UnregisterDecision decision) {
        switch (decision) {
            case SKIP_ALREADY_NOT_REGISTERED:
                context.logInfo("registerOrCancelAccount skip unregister, already not registered");
                break;
            case SKIP_REG_NOT_ACTIVE:
                context.logInfo("registerOrCancelAccount skip unregister, reg not active");
                break;
            case SKIP_GET_INFO_FAILED:
                context.logWarning("registerOrCancelAccount getInfo failed, skip unregister");
                break;
            default:
                break;
        }
    }

    /**
     * A failed register leaves the flag as it was, while a failed unregister forces it to false.
     */
    private static void handleRegistrationError(RegistrationContext context, boolean isRegister,
            Exception e) {
        context.logWarning("registerOrCancelAccount error is " + e.getMessage());
        context.logException(e);
        if (!isRegister) {
            context.setRegisterSuccess(false);
        }
    }
}
