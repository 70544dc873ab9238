/*
 * Receives the outcome of a biometric prompt. On success it decrypts stored ciphertext with the
 * cipher the prompt unlocked and writes the plaintext into a text field. Errors and failed
 * attempts fall through to the library's default handling.
 */
package im.utils;

import app.im.ui.view.EditableTextView;
import ak.im.uitls.AKTools;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import javax.crypto.Cipher;

class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    final byte[] encryptedData;
    final EditableTextView editText;

    BiometricAuthCallback(byte[] encryptedData, EditableTextView editText) {
        this.encryptedData = encryptedData;
        this.editText = editText;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        try {
            // If the prompt was started without a CryptoObject, this yields null; the resulting
            // exception is caught below and the field is left unchanged.
            Cipher cipher = result.getCryptoObject().getCipher();
            String results = AKTools.decryptDataAfterAuthentication(encryptedData, cipher);
            Log.i(AkeyChatUtils.logTag, "onAuthenticationSucceeded decryptDataAfterAuthentication");
            editText.setText(results);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }

    }
}
