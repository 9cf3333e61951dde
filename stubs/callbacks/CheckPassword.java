// Stand-in for the password-input library's check callback, which no registry here serves: one
// rule a typed password must pass before the password dialog hands it on.
package callbacks;

import android.content.Context;

public interface CheckPassword {
    /** Whether the password passes; a failing check may tell the user why. */
    boolean check(Context context, CharSequence password);
}
