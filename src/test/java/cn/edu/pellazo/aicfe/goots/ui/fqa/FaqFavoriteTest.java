package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import standin.StandInServer;

/** Favourites: the favoured answers with their study notes, a favourite opening its question, and writing a note. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqFavoriteTest {

    @Test
    public void listsFavouritesAndSavesAStudyNote() throws Exception {
        StandInServer.start();
        Activity favourites = started(CollectedActivity.class, caller -> CollectedActivity.launch(caller, 2));
        waitFor(() -> shows(favourites.getWindow().getDecorView(), "配方法求顶点最快。"));
        assertFalse(favourites.findViewById(R.id.tv_favorite_invalid).isShown());
        View row = favourites.findViewById(R.id.tv_favorite_experience);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        assertEquals("q1001", nextStarted(favourites, FaqQuestionDetail3Activity.class).getStringExtra("question_id"));

        tap(favourites.findViewById(R.id.tv_favorite_experience));
        Intent notePage = nextStarted(favourites, SlpFavAddStudyActivity.class);
        assertEquals(SlpFavAddStudyActivity.class.getName(), notePage.getComponent().getClassName());

        Activity note = Robolectric.buildActivity(SlpFavAddStudyActivity.class, notePage).setup().get();
        ((EditText) note.findViewById(R.id.slp_fav_edit)).setText("先配方，再读顶点。");
        tap(note.findViewById(R.id.slp_fav_post));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));

        waitFor(() -> lastCall("POST", "/v1/favorites/update/f7001/experience") != null);
        assertTrue(lastCall("POST", "/v1/favorites/update/f7001/experience").bodyText().contains("先配方，再读顶点。"));
    }
}
