/*
 * Checked exception carrying a settable error text that starts as an empty string and may be set
 * to null.
 */
package ak.event;

import org.jetbrains.annotations.Nullable;

public final class DiscoverTimeOutException extends Exception {
   private String error = "";

   @Nullable
   public final String getError() {
      return this.error;
   }

   public final void setError(@Nullable String error) {
      this.error = error;
   }
}
