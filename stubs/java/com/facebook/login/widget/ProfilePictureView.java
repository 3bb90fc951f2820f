// Stand-in for the Facebook SDK's com.facebook.login.widget.ProfilePictureView (only its log tag is used).
package com.facebook.login.widget;

public class ProfilePictureView {

    public static final String TAG = ProfilePictureView.class.getSimpleName();
}
