// Stand-in for the password-input library's length check, which no registry here serves: a
// password passes when it has all six digits of a pay password.
package checkers;

import android.content.Context;

import callbacks.CheckPassword;

public class PasswordLength implements CheckPassword {

    private static final int LENGTH = 6;

    @Override
    public boolean check(Context context, CharSequence password) {
        return password != null && password.length() == LENGTH;
    }
}
