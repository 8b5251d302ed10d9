/*
 * Presenter for the welcome page that only forwards the footer request to its view, doing nothing
 * when the held view reference returns null.
 */
package com.instabug.survey.ui.survey.welcomepage;

import com.instabug.library.core.ui.BasePresenter;

class WelcomeFragmentPresenter extends BasePresenter<WelcomeFragmentContract.View> {

    public WelcomeFragmentPresenter(WelcomeFragmentContract.View view) {
        super(view);
    }


    public void handlePoweredByFooter() {
        if (view != null) {
            final WelcomeFragmentContract.View viewInterface = view.get();
            if (viewInterface != null) {
                viewInterface.handlePoweredByFooter();
            }
        }
    }
}
