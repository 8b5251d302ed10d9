/*
 * Shows a survey's welcome screen: a title, a subtitle and a take-survey button, each labelled
 * with a custom placeholder text or else a localized default. The survey comes in serialized in
 * the fragment arguments and is read back in onCreate. A click on the button removes the fragment
 * in the container and hands the survey to SurveyNavigator. Subclasses supply only the button
 * colour. Once the view exists, the presenter calls back into handlePoweredByFooter to set up the
 * footer.
 */
package com.instabug.survey.ui.survey.welcomepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyNavigator;
import com.instabug.survey.utils.TextSizeCalculator;

import org.jetbrains.annotations.NotNull;

public abstract class WelcomeAbstractFragment extends InstabugBaseFragment<WelcomeFragmentPresenter> implements WelcomeFragmentContract.View, View.OnClickListener {

    /**
     * Views are looked up in initViews and stay null if the layout lacks that id, so each use
     * checks for null first.
     */
    @Nullable
    private Button takeSurvey;
    /**
     * Set from the arguments in onCreate; null when the fragment was created without arguments.
     */
    @Nullable
    protected Survey survey;
    @Nullable
    protected TextView title;
    @Nullable
    private TextView subtitle;

    /**
     * This function checks if there are any custom placeholders added in that view and if case not,
     * it substitutes the value with the Instabug's default value.
     */
    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    private void addCustomPlaceHolders() {
        if (title != null) {
            title.setText(
                    PlaceHolderUtils.getPlaceHolder(
                            InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_TITLE,
                            getLocalizedString(
                                    R.string.instabug_survey_welcome_feedback
                            )
                    )
            );
        }

        if (subtitle != null) {
            subtitle.setText(
                    PlaceHolderUtils.getPlaceHolder(
                            InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_SUBTITLE,
                            getLocalizedString(
                                    R.string.instabug_survey_welcome_feedback_msg
                            )
                    )
            );
        }

        if (takeSurvey != null) {
            takeSurvey.setText(
                    PlaceHolderUtils.getPlaceHolder(
                            InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_BUTTON,
                            getLocalizedString(
                                    R.string.instabug_survey_welcome_button
                            )
                    )
            );
        }
    }

    /**
     * Always returns the concrete WelcomeFragment; the survey is stored under the "survey" key
     * that onCreate reads back.
     */
    public static WelcomeAbstractFragment newInstance(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_welcome_dialog;
    }


    @Override
    public void handlePoweredByFooter() {
        // The footer needs both a host activity and an inflated root view, so the call is skipped
        // before either exists.
        if (getActivity() == null || rootView == null) {
            return;
        }
        InstabugCore.handlePbiFooter(rootView);
        InstabugCore.handlePbiFooterThemeColor(rootView, R.color.pbi_footer_color_dark, R.color.pbi_footer_color_light);
    }


    /**
     * Packed into the button background by DrawableUtils.setColor in initViews.
     */
    protected abstract int getTakeSurveyButtonColor();

    public void handleTakeSurveyButtonClicked() {
        if (getActivity() == null) {
            return;
        }
        // The field is copied into a local so the null check and the later navigation use the same
        // value.
        Survey mSurvey = survey;

        if (mSurvey == null) {
            return;
        }


        if (getActivity().getSupportFragmentManager() == null) {
            return;
        }

        // Whatever fragment sits in the container, normally this welcome page, is removed with no
        // animation (0, 0) before the survey screen is shown.
        Fragment welcomeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        if (welcomeFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).remove(welcomeFragment).commit();
        }

        // Navigation runs even when the container is empty, so the survey still opens.
        SurveyNavigator.navigateToSurveyFromWelcomeScreen(getActivity().getSupportFragmentManager(), mSurvey);
    }


    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        takeSurvey = (Button) findViewById(R.id.ib_welcome_survey_take_survey);
        title = (TextView) findViewById(R.id.ib_welcome_survey_title);
        subtitle = (TextView) findViewById(R.id.ib_welcome_survey_text);

        // Without a context the colour cannot be resolved, so the views are found but get no
        // listener, colour or text.
        if (getContext() == null) {
            return;
        }

        if (takeSurvey != null) {
            takeSurvey.setOnClickListener(this);
            takeSurvey.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            DrawableUtils.setColor(takeSurvey, getTakeSurveyButtonColor());
        }
        // Runs last, so custom texts replace the layout's own strings.
        addCustomPlaceHolders();

    }


    @Override
    public void onClick(View view) {
        // Subclasses call super first and then check their own ids, so this class handles only the
        // take-survey button.
        if (view.getId() == R.id.ib_welcome_survey_take_survey) {
            handleTakeSurveyButtonClicked();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
        // Created here, before onViewCreated uses it to set up the footer.
        presenter = new WelcomeFragmentPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            // Runs on every resume, so the title size is computed again after the view returns to
            // the foreground.
            TextSizeCalculator.resize(title);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null)
            presenter.handlePoweredByFooter();

    }

}
