/*
 * Shows the thank-you / rate-us screen, with a title, a message and a tinted branding image that
 * animate in. newInstance stores the survey and its first question in the arguments, and onCreate
 * restores both and retains the instance. initViews binds the three views, applies colors through
 * overridable hooks and then schedules the intro animation. showRateUsQuestion fills in the texts
 * from the survey's thank-you fields, falling back to a string resource for the title and to the
 * question title for the message.
 */
package com.instabug.survey.ui.survey.rateus;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.AccessibilityUtils;
import com.instabug.library.util.Colorizer;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;

import org.jetbrains.annotations.NotNull;

public abstract class RateUsAbstractFragment extends QuestionFragment {

    private TextView questionTitleTextView;
    private ImageView brandingImage;

    public RateUsAbstractFragment() {
    }

    /**
     * The survey and its first question go into the arguments; showRateUsQuestion does nothing
     * while survey is null.
     */
    public static RateUsFragment newInstance(Survey survey, SurveyFragmentCallbacks surveyFragmentCallbacks) {
        RateUsFragment rateUsFragment = new RateUsFragment();
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        // An empty question list makes this get(0) throw.
        args.putSerializable("question", survey.getQuestions().get(0));
        rateUsFragment.setArguments(args);
        rateUsFragment.setSurveyFragmentCallbacks(surveyFragmentCallbacks);
        return rateUsFragment;
    }

    /**
     * Loads three animations and starts them all on the first global layout of the title view. The
     * branding image starts at once, the title after 300 ms and the question text after 400 ms.
     * Nothing runs without a context.
     */
    private void startIntoAnimation() {
        if (getContext() == null)
            return;

        Animation brandingImageAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fade_in_scale);
        Animation questionTitleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        Animation questionAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);

        questionTitleAnimation.setStartOffset(300);
        questionAnimation.setStartOffset(400);

        // The listener hangs on the title's observer, so without a title view no animation runs at
        // all, not even the branding one.
        if (questionTitleTextView != null) {
            // Starting from a global-layout callback waits until the views have been laid out. The
            // listener removes itself, so later layouts do not restart the animations.
            questionTitleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (brandingImage != null) {
                        brandingImage.startAnimation(brandingImageAnimation);
                    }
                    if (questionTitleTextView != null) {
                        questionTitleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        questionTitleTextView.startAnimation(questionTitleAnimation);
                    }
                    if (questionTextView != null) {
                        questionTextView.startAnimation(questionAnimation);
                    }
                }
            });
        }
    }

    @Override
    public String getAnswer() {
        return question == null ? null : question.getAnswer();
    }

    /**
     * Change the background drawable of branding image. Default is tinted primary color
     */
    protected Drawable getBrandingImageBackgroundDrawable(Drawable originalDrawable) {
        return Colorizer.getPrimaryColorTintedDrawable(originalDrawable);
    }

    /**
     * Change the color filter of branding image. Default is primary color
     */
    protected int getBrandingImageColorFilter() {
        return InstabugCore.getPrimaryColor();
    }

    @Override
    protected int getLayout() {
        return R.layout.survey_rate_us_fragment;
    }

    /**
     * Change the color of the question title text. Default is primary color
     */
    protected int getQuestionTitleTextColor() {
        return InstabugCore.getPrimaryColor();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        questionTitleTextView = view.findViewById(R.id.txt_rate_us_title);
        // This reassigns the inherited questionTextView to this layout's view, which both the
        // animation and showRateUsQuestion use.
        questionTextView = view.findViewById(R.id.txt_rate_us_question);
        brandingImage = view.findViewById(R.id.instabug_img_thanks);

        if (brandingImage != null) {
            // The color filter and the background each go through an overridable hook, so
            // subclasses can change the colors without touching this method.
            brandingImage.setColorFilter(getBrandingImageColorFilter());
            if (getContext() != null) {
                // The background is loaded only when a context exists, and a null drawable leaves
                // the image's background unchanged.
                Drawable brandingImageBackground = ContextCompat.getDrawable(getContext(), R.drawable.ibg_survey_ic_thanks_background);
                if (brandingImageBackground != null) {
                    brandingImage.setBackgroundDrawable(getBrandingImageBackgroundDrawable(brandingImageBackground));
                }
            }
        }

        if (questionTitleTextView != null) {
            questionTitleTextView.setTextColor(getQuestionTitleTextColor());
        }

        // Runs after the views are bound, because the layout listener reads these fields.
        startIntoAnimation();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
            // showRateUsQuestion returns early unless survey, question and questionTextView are
            // all set.
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With TalkBack on, focus is requested on the thanks container once the view exists.
        if (AccessibilityUtils.isTalkbackEnabled()) {
            View container = findViewById(R.id.thanks_container_layout);

            if (container != null) {
                container.requestFocus();
            }
        }
    }

    public void showRateUsQuestion() {
        if (survey == null || questionTextView == null || question == null) return;
        // A null thank-you title falls back to the default thanks string.
        if (survey.getThankYouTitle() != null) {
            if (questionTitleTextView != null)
                questionTitleTextView.setText(survey.getThankYouTitle());
        } else {
            if (questionTitleTextView != null)
                questionTitleTextView.setText(R.string.instabug_custom_survey_thanks_title);
        }

        // The thank-you message wins; otherwise the question title is used, and if both are null
        // the text is left as it was.
        if (survey.getThankYouMessage() != null) {
            questionTextView.setText(survey.getThankYouMessage());
        } else if (question.getTitle() != null) {
            questionTextView.setText(question.getTitle());
        }
    }
}
