// Stand-in for GoogleSignInResult (play-services-auth, short name n3.SignInResult), which is not served here.
package n3;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The outcome of the sign-in screen: a status and, on success, the account.
 */
public class SignInResult implements Result {
    private final Status status;
    private final GoogleSignInAccount account;

    public SignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
