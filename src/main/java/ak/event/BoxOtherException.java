/*
 * Checked exception carrying an optional error text in a settable field, which stays null until
 * setError is called.
 */
package ak.event;

import org.jetbrains.annotations.Nullable;

public final class BoxOtherException extends Exception {
   private String error;

   @Nullable
   public final String getError() {
      return this.error;
   }

   public final void setError(@Nullable String error) {
      this.error = error;
   }
}
