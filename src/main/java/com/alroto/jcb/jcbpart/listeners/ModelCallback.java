/*
 * Reports a selection by handing back the chosen UserProfile.
 */
package com.alroto.jcb.jcbpart.listeners;

import com.alroto.jcb.jcbpart.modal.UserProfile;

public interface ModelCallback {
    void onCategorySelected(UserProfile userProfile);
}
