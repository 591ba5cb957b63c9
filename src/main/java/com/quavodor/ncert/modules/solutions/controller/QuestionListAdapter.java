/*
 * Lists the questions of one page tab. The constructor turns the tab title into a map key and
 * keeps that page's list. getView shows "Q.<no>" on every row, and shows the exercise name on the
 * first row and wherever the exercise id differs from the row before. Tapping the question number
 * returns the question number and page number as the result of QuestionListActivity and finishes
 * it, so the context must be that activity.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionListAdapter extends BaseAdapter{

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private static final String LOG_TAG = QuestionListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private HashMap<String,ArrayList<ChapterDetails>> questionListMap ;
    private String clikedTabTitle;


    public QuestionListAdapter(Context context
            ,HashMap<String,ArrayList<ChapterDetails>> questionListMap
            ,String clikedTabTitle){
        this.context = context;
        this.clikedTabTitle=clikedTabTitle;
        this.questionListMap = questionListMap;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The key is the second space-separated word of the title; "Page: 13" splits into "Page:"
        // and "13", giving "13". It matches a map key because QuestionListActivity builds each
        // title as "Page: " plus the key.
        String key = clikedTabTitle.split(" ")[1];
        chapterDetailFilteredList = questionListMap.get(key);
    }


    @Override
    public int getCount() {
        return chapterDetailFilteredList.size();
    }

    /**
     * Rows are never enabled as list items; taps are caught by the listener on the question number
     * instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public ChapterDetails getItem(int position) {
        return chapterDetailFilteredList.get(position);
    }

    ArrayList<ChapterDetails> chapterDetailFilteredList;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getting the Data

        final ChapterDetails chapterDetail = chapterDetailFilteredList.get(position);
        ChapterDetails chapterDetailPrevious = null;
        if (position > 0){
            chapterDetailPrevious = chapterDetailFilteredList.get(position-1);
        }

        ViewHolderItem viewHolderItem;
        // A new row view gets a holder stored in its tag; a recycled row reuses that holder
        // instead of looking its views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_textview_item,
                    null, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.tvQuestionNo = (TextView) convertView.findViewById(R.id.tvItem);
            viewHolderItem.tvExcerciseItem = (TextView) convertView.findViewById(R.id.tvExcerciseItem);
            convertView.setTag(viewHolderItem);
        }
        else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        if (chapterDetail != null){
            viewHolderItem.tvQuestionNo.setText("Q."+chapterDetail.getQuestionNo());
            viewHolderItem.tvExcerciseItem.setText(Html.fromHtml(chapterDetail.getExerciseName()));
            // Visibility is set on every bind, because a recycled row may still show the header
            // from its last use. With exercise ids A, A, B, headers appear on rows 0 and 2.
            if (position == 0){
                viewHolderItem.tvExcerciseItem.setVisibility(View.VISIBLE);
            }
            else{
                viewHolderItem.tvExcerciseItem.setVisibility(View.GONE);
            }

            if (chapterDetailPrevious != null){
                if (!chapterDetailPrevious.getExerciseId().equals(chapterDetail.getExerciseId())){
                    viewHolderItem.tvExcerciseItem.setVisibility(View.VISIBLE);
                }
            }
        }

        // Set again on every bind so the listener holds this row's item, not the one a recycled
        // view showed before.
        viewHolderItem.tvQuestionNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("questionId", chapterDetail.getQuestionNo());
                intent.putExtra("questionPageNo", chapterDetail.getPageNo());
                ((QuestionListActivity)context).setResult(Activity.RESULT_OK,intent);
                ((QuestionListActivity) context).finish();
            }
        });


        return convertView;
    }

    static class ViewHolderItem {
        TextView tvQuestionNo;
        TextView tvExcerciseItem;
    }


}
