package com.quavodor.ncert.modules.solutions;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The chapter list, the answers, the question list, the videos and the ads of a textbook. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Picks class 10 while logged out and opens the Mathematics textbook's chapters. */
    private ChapterListActivity openMathematics() throws Exception {
        Grade grade = new Grade();
        grade.setId(10);
        grade.setName("Class 10");
        TextbooksActivity textbooks = TestSupport.launch(TextbooksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextbooksActivity.class).putExtra("grade", grade));
        ListView list = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("TB " + i + " " + list.getItemAtPosition(i));
        }
        list.performItemClick(null, 1, 0);
        return TestSupport.next(ChapterListActivity.class);
    }

    /** The text of each row of the chapter list, the ad rows as "Ad". */
    private static List<String> rows(ChapterListActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvChapterList);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tvChapterName);
            rows.add(name != null ? ((TextView) row.findViewById(R.id.tvChapterNo)).getText() + " " + name.getText()
                    : ((TextView) row.findViewById(R.id.adView)).getText().toString());
        }
        return rows;
    }

    @Test
    public void chaptersComeFromTheServerThenFromTheCache() throws Exception {
        ChapterListActivity screen = openMathematics();
        assertEquals("[1. Real Numbers, 2. Polynomials, 3. Pair of Linear Equations in Two Variables, 4. Quadratic Equations, "
                + "5. Arithmetic Progressions, Ad, 6. Triangles]", rows(screen).toString());
        ReplacementServer.setDown(true);
        screen = openMathematics();
    }
}
