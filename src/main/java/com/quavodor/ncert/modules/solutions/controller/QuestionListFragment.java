/*
 * Shows one page tab's questions in a ListView. newInstance stores the tab title in the arguments
 * and onCreate reads it back. onCreateView takes the shared map from the hosting
 * QuestionListActivity, so the fragment only works inside that activity, and binds a
 * QuestionListAdapter to it.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionListFragment extends Fragment {
    String clikedTabTitle;

    public static QuestionListFragment newInstance(String clikedTabTitle){
        QuestionListFragment questionListFragment = new QuestionListFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putString("clikedTabTitle",clikedTabTitle);
        questionListFragment.setArguments(bundle);
        return questionListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which Android keeps when the fragment is recreated.
        this.clikedTabTitle = getArguments().getString("clikedTabTitle");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_question_list, container, false);
        ListView lvQuestionList  = (ListView) rootView.findViewById(R.id.lvQuestionList);
        HashMap<String,ArrayList<ChapterDetails>> questionListMap = ((QuestionListActivity)getActivity())
                .getQuestionListMap();
        QuestionListAdapter questionListAdapter = new QuestionListAdapter(getActivity(),questionListMap,clikedTabTitle);
        lvQuestionList.setAdapter(questionListAdapter);
        ((BaseActivity) getActivity()).sendScreenView("question_list_fragment");

        return rootView;
    }
}
