package com.quavodor.ncert.modules.solutions.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * One pager page per question of a chapter. A downloaded chapter is read from its file with every
 * solution in it; otherwise the question listing comes from the server and QuestionAnswerAdapter
 * fetches the solutions as pages come up.
 */
public class AnswerActivity extends BaseActivity implements OnAPIResponseListener {
    private static final int REQUEST_QUESTION_LIST = 1;
    /**
     * Folder of a downloaded chapter under <root>/<textbookId>/<chapterId>. It is also given to the
     * adapter as its chapter name, which only names the folder of offline images.
     */
    private static final String DOWNLOAD_DIR = "textbooksolution";

    /**
     * Page number to that page's questions, in pager order. QuestionListActivity reads it.
     */
    public static LinkedHashMap<String, ArrayList<ChapterDetails>> questionListMap;

    private ViewPager vpAnswer;
    private List<ChapterDetails> questions = new ArrayList<ChapterDetails>();
    private int textbookId;
    private int chapterId;
    private String chapterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        textbookId = getIntent().getIntExtra("textbookId", 0);
        chapterId = getIntent().getIntExtra("chapterId", 0);
        chapterName = getIntent().getStringExtra("chapterName");
        vpAnswer = (ViewPager) findViewById(R.id.vpAnswer);
        setupToolbar();
        sendScreenView("answer");
        new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback()).trackUserActivity(
                "Answer Screen", String.valueOf(chapterId), String.valueOf(textbookId));

        List<ChapterDetails> downloaded = readDownloadedChapter();
        if (downloaded != null) {
            showQuestions(downloaded);
        } else {
            showProgressDialog("Loading..", null);
            new NcertSolutionManager(new NcertSoutionParser(), this).getQuestionsListing(
                    "QUESTION_LISTING", chapterId, textbookId);
        }
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(chapterName);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btQuestionList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionList();
            }
        });
    }

    /**
     * Returns null when the chapter is not downloaded or its file does not parse.
     */
    @SuppressWarnings("unchecked")
    private List<ChapterDetails> readDownloadedChapter() {
        String json = new FileManager().getJson(textbookId, chapterId, DOWNLOAD_DIR);
        if (json == null) {
            return null;
        }
        try {
            AppData appData = new NcertSoutionParser().parseQuestionDetailListResponse(json);
            return appData.isSucceeded() ? (List<ChapterDetails>) appData.getData() : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keys the pager's map by question id and groups the same questions by page for the question
     * list. Both keep the order of the given list.
     */
    private void showQuestions(List<ChapterDetails> questionList) {
        LinkedHashMap<String, ChapterDetails> questionMap = new LinkedHashMap<String, ChapterDetails>();
        questionListMap = new LinkedHashMap<String, ArrayList<ChapterDetails>>();
        for (ChapterDetails question : questionList) {
            questionMap.put(question.getId(), question);
            ArrayList<ChapterDetails> pageQuestions = questionListMap.get(question.getPageNo());
            if (pageQuestions == null) {
                pageQuestions = new ArrayList<ChapterDetails>();
                questionListMap.put(question.getPageNo(), pageQuestions);
            }
            pageQuestions.add(question);
        }
        // The adapter writes fetched solutions back under the same ids, so positions stay as here.
        questions = new ArrayList<ChapterDetails>(questionMap.values());
        vpAnswer.setAdapter(new QuestionAnswerAdapter(this, questionMap, DOWNLOAD_DIR, textbookId,
                chapterId));
    }

    private void openQuestionList() {
        if (questions.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, QuestionListActivity.class);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("pageNo", questions.get(vpAnswer.getCurrentItem()).getPageNo());
        startActivityForResult(intent, REQUEST_QUESTION_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUESTION_LIST && resultCode == RESULT_OK && data != null) {
            // "questionId" carries the question number, which is unique only within its page.
            String questionNo = data.getStringExtra("questionId");
            String pageNo = data.getStringExtra("questionPageNo");
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getPageNo().equals(pageNo)
                        && questions.get(i).getQuestionNo().equals(questionNo)) {
                    vpAnswer.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            showQuestions((List<ChapterDetails>) appData.getData());
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String exceptionMsg, String requestTag) {
        hideProgressDialog();
        showLongToast(exceptionMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        showLongToast(exception.toString());
    }
}
