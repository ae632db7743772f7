// Stand-in for Firebase Authentication's profile update (com.google.firebase.auth.UserProfileChangeRequest):
// the display name and photo to set on a FirebaseUser stand-in.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Unlike Firebase, this stub has no public getDisplayName or getPhotoUri; only FirebaseUser reads
 * these fields.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final boolean displayNameSet;
    final Uri photoUri;
    final boolean photoUriSet;

    private UserProfileChangeRequest(Builder builder) {
        displayName = builder.displayName;
        displayNameSet = builder.displayNameSet;
        photoUri = builder.photoUri;
        photoUriSet = builder.photoUriSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
