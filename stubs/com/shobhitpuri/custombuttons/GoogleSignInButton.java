// Stand-in for com.shobhitpuri.custombuttons.GoogleSignInButton (custom-google-signin-button), which is not served here.
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button in the place of the library's styled Google sign-in button (used in layouts).
 */
public class GoogleSignInButton extends Button {
    public GoogleSignInButton(Context context) {
        super(context);
    }

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
