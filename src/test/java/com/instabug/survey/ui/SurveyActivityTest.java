/*
 * Drives SurveyActivity under Robolectric through a whole survey: the welcome screen, the partial
 * first-question form for star, NPS and choice questions, each question type's fragment, and the
 * thank-you RateUsFragment. launch starts the activity with the survey as an extra. The helpers
 * then run the main looper and read whichever fragment now fills the fragment container, so every
 * view lookup follows the latest transition. Answers are read back from the Question objects the
 * test built, so the assertions rely on the activity updating those same instances. Settings that
 * a test changes are reset after it.
 */
package com.instabug.survey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.instabug.library.InstabugCustomTextPlaceHolder.Key;
import com.instabug.library.settings.SettingsManager;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.settings.SurveysSettings;
import com.instabug.survey.ui.survey.mcq.MCQQuestionFragment;
import com.instabug.survey.ui.survey.nps.NPSQuestionFragment;
import com.instabug.survey.ui.survey.rateus.RateUsFragment;
import com.instabug.survey.ui.survey.starrating.StarRatingQuestionFragment;
import com.instabug.survey.ui.survey.text.TextQuestionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    /**
     * Set by launch. A second launch in the same test replaces it, so the helpers act only on the
     * newest activity.
     */
    private SurveyActivity activity;

    @After
    public void clearSettings() {
        // Custom placeholder texts live in the SettingsManager singleton and would carry into
        // later tests. Writing null for each key brings back the default texts that the other
        // tests expect.
        for (Key key : Key.values()) SettingsManager.getInstance().setCustomPlaceHolder(key, null);
        // One test turns app-live on, and the next test must not inherit it.
        SurveysSettings.setAppLive(false);
    }

    private static Survey survey(Question... questions) {
        // List.of gives an immutable list, so it is copied into an ArrayList that the Survey can
        // change.
        return new Survey(new ArrayList<>(List.of(questions)));
    }

    private static Question question(int type, String title, String... options) {
        // A question with no options gets null rather than an empty list. For example, the text
        // questions here get null, and the "Pick one" MCQ gets [Red, Green, Blue].
        return new Question(type, title, options.length == 0 ? null : new ArrayList<>(List.of(options)));
    }

    private Fragment launch(Survey survey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey);
        // setup() creates, starts, resumes and shows the activity, so the first fragment is
        // attached before shown() looks for it.
        activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        return shown();
    }

    private Fragment shown() {
        // Advances the paused main looper by 250 ms, so posted fragment transactions and any
        // delayed work due within that time run before the container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
    }

    private <T extends View> T view(int id) {
        // Searches the current fragment's view on every call. A view held from before a transition
        // still belongs to the replaced fragment.
        return shown().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * child is zero-based: tap(R.id.ib_ratingbar, 3) clicks the fourth star, which the star test
     * expects to save as "4".
     */
    private void tap(int id, int child) {
        ((android.view.ViewGroup) view(id)).getChildAt(child).performClick();
    }

    /** One key at a time, the main looper running between keys as on a device. */
    private void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // append fires the field's text watchers once per character, as typing does. setText
            // would deliver the whole string in one change.
            field.append(String.valueOf(key));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next button, once the main looper has run what the last tap started. */
    private View next() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.instabug_survey_next_button);
    }

    private void swipe(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        // A vertical drag from y=20 to y=20+distance, sent as three events 100 ms apart. A
        // positive distance drags down (600 ends at y=620), and a negative one drags up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 20 + distance / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 20 + distance, 0));
    }

    @Test
    public void welcomeScreenShowsItsTextsAndTakesTheSurvey() {
        launch(survey(question(Question.TYPE_TEXT, "How can we improve?")));
        assertEquals("We'd love your feedback", text(R.id.ib_welcome_survey_title));
        assertEquals("This survey takes less than a minute.", text(R.id.ib_welcome_survey_text));
        assertEquals("Take survey", text(R.id.ib_welcome_survey_take_survey));
        assertEquals(View.VISIBLE, view(R.id.instabug_pbi_footer).getVisibility());
        // The welcome screen hides next until the survey is taken.
        assertEquals(View.GONE, next().getVisibility());

        view(R.id.ib_welcome_survey_take_survey).performClick();
        assertTrue(shown() instanceof TextQuestionFragment);
        assertEquals(View.VISIBLE, next().getVisibility());
        assertEquals("How can we improve?", text(R.id.instabug_text_view_question));
    }

    @Test
    public void welcomeScreenTakesCustomTextsAndIsDismissedByCloseOrSwipe() {
        SettingsManager.getInstance().setCustomPlaceHolder(Key.SURVEYS_WELCOME_SCREEN_TITLE, "Hi there");
        SettingsManager.getInstance().setCustomPlaceHolder(Key.SURVEYS_WELCOME_SCREEN_BUTTON, "Start");
        Survey survey = survey(question(Question.TYPE_TEXT, "Q"));
        launch(survey);
        assertEquals("Hi there", text(R.id.ib_welcome_survey_title));
        assertEquals("This survey takes less than a minute.", text(R.id.ib_welcome_survey_text));
        assertEquals("Start", text(R.id.ib_welcome_survey_take_survey));
        view(R.id.survey_partial_close_btn).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is finishing. The activity field now
        // points at the new one.
        launch(survey);
        // A 10-pixel drag must not dismiss the survey, while a 600-pixel drag does, so the
        // threshold lies between them.
        swipe(view(R.id.instabug_dialog_survey_container), 10);
        assertFalse(activity.isFinishing());
        swipe(view(R.id.instabug_dialog_survey_container), 600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textTypedKeyByKeyIsSavedAndOnlyANonBlankAnswerGoesOn() {
        Question text = question(Question.TYPE_TEXT, "Why?");
        launch(survey(text, question(Question.TYPE_NPS, "Next")));
        view(R.id.ib_welcome_survey_take_survey).performClick();
        EditText answer = view(R.id.instabug_edit_text_answer);
        // Spaces alone are still saved as the answer, but next stays disabled, and clicking it
        // leaves the text question on screen.
        type(answer, "   ");
        assertEquals("   ", text.getAnswer());
        assertFalse(next().isEnabled());
        next().performClick();
        assertTrue(shown() instanceof TextQuestionFragment);

        // Clearing the field first makes the typed text replace the blank answer instead of
        // following it.
        answer.setText("");
        type(answer, "Faster sign-in");
        assertEquals("Faster sign-in", text.getAnswer());
        assertTrue(next().isEnabled());
        next().performClick();
        assertTrue(shown() instanceof NPSQuestionFragment);

        Question answered = question(Question.TYPE_TEXT, "Again?");
        // A preset answer must appear in the field when the question opens.
        answered.setAnswer("kept");
        launch(survey(answered));
        view(R.id.ib_welcome_survey_take_survey).performClick();
        assertEquals("kept", text(R.id.instabug_edit_text_answer));
    }

    @Test
    public void starRatingFromThePartialFormIsShownAgainClearedAndSaved() {
        Question stars = question(Question.TYPE_STAR_RATING, "Rate us");
        launch(survey(stars));
        assertEquals(View.GONE, next().getVisibility());
        // A star question opens straight in its partial form, with no welcome screen. Tapping the
        // fourth star saves "4" and also opens the full star fragment.
        tap(R.id.ib_ratingbar, 3);
        assertEquals("4", stars.getAnswer());
        assertTrue(shown() instanceof StarRatingQuestionFragment);
        assertEquals(4f, ((com.instabug.survey.ui.custom.RatingAbstractView) view(R.id.ib_ratingbar)).getRating(), 0);

        // Tapping the chosen star again clears the answer to null and disables next, so a rating
        // toggles off.
        tap(R.id.ib_ratingbar, 3);
        assertNull(stars.getAnswer());
        assertFalse(next().isEnabled());
        tap(R.id.ib_ratingbar, 1);
        assertEquals("2", stars.getAnswer());
        assertTrue(shown() instanceof StarRatingQuestionFragment);
        next().performClick();
        // In a one-question survey, next on the last question leads to the thank-you fragment,
        // which hides next.
        assertTrue(shown() instanceof RateUsFragment);
        assertEquals(View.GONE, next().getVisibility());
    }

    @Test
    public void npsScoreFromThePartialFormIsShownAgainAndSaved() {
        Question nps = question(Question.TYPE_NPS, "Recommend us?");
        launch(survey(nps, question(Question.TYPE_TEXT, "Why?")));
        // Index 7 gives the answer "7", so NPS children map straight to scores, unlike stars,
        // where index 3 gives 4.
        tap(R.id.instabug_survey_nps_layout, 7);
        assertEquals("7", nps.getAnswer());
        assertTrue(shown() instanceof NPSQuestionFragment);
        android.view.ViewGroup scale = view(R.id.instabug_survey_nps_layout);
        // Only the chosen score is marked selected in the reopened scale. Score 9 is checked as
        // one that was not chosen.
        assertTrue(scale.getChildAt(7).isSelected());
        assertFalse(scale.getChildAt(9).isSelected());

        next().performClick();
        assertTrue(shown() instanceof TextQuestionFragment);
    }

    @Test
    public void partialMultipleChoiceOpensTheSurveyOnAnAnswerOrADrag() {
        Question mcq = question(Question.TYPE_MCQ, "Pick one", "Red", "Green", "Blue");
        launch(survey(mcq));
        GridView options = view(R.id.instabug_survey_mcq_grid);
        // Position 1 picks the second option, "Green".
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertEquals("Green", mcq.getAnswer());
        assertTrue(shown() instanceof MCQQuestionFragment);
        // Fetched again because the first answer replaced the partial fragment with the full one,
        // which left the old grid stale.
        options = view(R.id.instabug_survey_mcq_grid);
        options.performItemClick(options.getChildAt(2), 2, 2);
        assertEquals("Blue", mcq.getAnswer());
        assertTrue(shown() instanceof MCQQuestionFragment);
        next().performClick();
        assertTrue(shown() instanceof RateUsFragment);

        Question dragged = question(Question.TYPE_MCQ, "Pick", "A", "B");
        Fragment partial = launch(survey(dragged));
        // An upward 200-pixel drag opens the full survey without choosing an option. The fragment
        // shown afterwards must differ from the partial one that launch returned.
        swipe(view(R.id.instabug_survey_mcq_grid), -200);
        assertNull(dragged.getAnswer());
        assertTrue(shown() != partial && shown() instanceof MCQQuestionFragment);
    }

    @Test
    public void thankYouScreenShowsItsTextsOrTheirFallbacks() {
        Survey survey = survey(question(Question.TYPE_NPS, "Recommend us?"));
        survey.setThankYouTitle("Thanks a lot");
        survey.setThankYouMessage("See you soon");
        launch(survey);
        tap(R.id.instabug_survey_nps_layout, 10);
        // The later score replaces the earlier 10, so "4" is kept.
        tap(R.id.instabug_survey_nps_layout, 4);
        assertEquals("4", survey.getQuestions().get(0).getAnswer());
        assertTrue(shown() instanceof NPSQuestionFragment);
        next().performClick();
        assertEquals("Thanks a lot", text(R.id.txt_rate_us_title));
        assertEquals("See you soon", text(R.id.txt_rate_us_question));
        // With touch exploration off, the thank-you screen hides close. The next test shows it
        // with touch exploration on.
        assertEquals(View.GONE, view(R.id.survey_partial_close_btn).getVisibility());

        launch(survey(question(Question.TYPE_NPS, "Recommend us?")));
        tap(R.id.instabug_survey_nps_layout, 10);
        next().performClick();
        // Without custom texts, the title falls back to "Thank you!" and the message to the
        // question's own title.
        assertEquals("Thank you!", text(R.id.txt_rate_us_title));
        assertEquals("Recommend us?", text(R.id.txt_rate_us_question));
    }

    @Test
    public void thankYouCloseButtonFinishesTheSurveyWithTalkBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Touch exploration is the mode TalkBack switches on. With it on, the thank-you screen
        // shows its close button.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setTouchExplorationEnabled(true);
        launch(survey(question(Question.TYPE_NPS, "Recommend us?")));
        tap(R.id.instabug_survey_nps_layout, 3);
        next().performClick();
        View close = view(R.id.survey_partial_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNonDismissibleThankYouScreenKeepsTouchesUnlessTheStoreRatingIsOn() {
        Survey survey = survey(question(Question.TYPE_NPS, "Recommend us?"));
        survey.setDismissible(false);
        launch(survey);
        tap(R.id.instabug_survey_nps_layout, 5);
        next().performClick();
        RateUsFragment thanks = (RateUsFragment) shown();
        View container = view(R.id.instabug_dialog_survey_container);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Returning true consumes the touch. A non-dismissible thank-you screen keeps it while
        // app-live is off, and still keeps it with app-live on.
        assertTrue(thanks.onTouch(container, touch));
        SurveysSettings.setAppLive(true);
        assertTrue(thanks.onTouch(container, touch));
        survey.setAppStoreRatingEnabled(true);
        // Only once the app is live and store rating is also enabled does onTouch let the touch
        // through.
        assertFalse(thanks.onTouch(container, touch));
    }
}
