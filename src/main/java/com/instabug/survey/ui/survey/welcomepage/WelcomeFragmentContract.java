/*
 * Declares the one call a welcome screen's view must provide, for its powered-by footer.
 */
package com.instabug.survey.ui.survey.welcomepage;

public interface WelcomeFragmentContract {

    interface View {
        void handlePoweredByFooter();
    }
}
