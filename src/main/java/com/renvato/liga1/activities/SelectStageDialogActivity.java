/*
 * Shows every round from StandingsManager as a button in a grid and returns the tapped round's
 * 1-based position to the caller as the result extra "current_stage". The caller passes
 * "current_stage" and "selected_stage" extras, which pick the two highlighted buttons. The inner
 * adapter inflates each button once, keeps its default text size and background, and restores both
 * on every bind, so that highlights and shrunken text do not carry over to recycled buttons.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.renvato.liga1.model.Round;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.ArrayList;

public class SelectStageDialogActivity extends Activity {

	/**
	 * Both are 1-based positions; they stay 0 when no extras are given, and since positions map to
	 * at least 1, no button is highlighted then.
	 */
	private int currentStage;
	private int selectedStage;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_stage_layout);
		
		Bundle extras = getIntent().getExtras();

	     if(extras !=null){
	    	 currentStage = extras.getInt("current_stage");
	    	 selectedStage = extras.getInt("selected_stage");
	     }
		
		GridView gridView = (GridView) findViewById(R.id.selectStageGridLayout);

        StageGridAdapter gridAdapter = new StageGridAdapter(this, StandingsManager.getInstance().getRounds());

        if(gridView != null) {
        	gridView.setAdapter(gridAdapter);
        }
	}

	
	 class StageGridAdapter extends BaseAdapter {

         private Context context;
         private final ArrayList<Round> stages;
         // The inflated button's text size, which a recycled button gets back for a short name
         private float textSize;

         public StageGridAdapter(
                 Context context, ArrayList<Round> stages) {

             this.context = context;
             this.stages = stages;
         }

         @Override
         public int getCount() {
             return stages.size();
         }

         @Override
         public Object getItem(int position) {
             return null;
         }

         @Override
         public long getItemId(int position) {
             return 0;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {

             final int pos = position;
             LayoutInflater inflater = (LayoutInflater) context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             
             if (convertView == null) {// if it's not recycled, initialize some  attributes
            	 convertView = new View(context);
            	 convertView = inflater.inflate(R.layout.select_stage_grid_button,
                         null);
            	 Button inflated = (Button) convertView.findViewById(R.id.gridButton);
            	 // Read from the first inflated button and shared by all later binds.
            	 textSize = inflated.getTextSize();
            	 // kept so that a recycled button gets its own background back
            	 convertView.setTag(inflated.getBackground());
            	
             }

             if(stages == null) {
            	 return convertView;
             }
             
             Round stage = stages.get(pos);
             
             Button button = (Button) convertView.findViewById(R.id.gridButton);
             
             // Labels longer than three characters use the smaller long-text size; for example, a
             // four-character label shrinks while "12" keeps the default.
             if(stage.getNumber() != null && stage.getNumber().length() > 3) {
            	 button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_stage_grid_long_text_size));
             } else {
            	 button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
             }
             button.setText(stage.getNumber());
 
             // The listener is set again on every bind, so a recycled button always reports its
             // current position.
             button.setOnClickListener(new View.OnClickListener() {

                 public void onClick(View v) {
                	 
                	 Intent resultIntent = new Intent();
     				 // A tap on the third button (pos 2) returns 3, matching the numbering of the
     				 // highlight extras.
     				 resultIntent.putExtra("current_stage", pos + 1);
     				 setResult(RESULT_OK, resultIntent);
     				finish();
 					
                 }
             });
             
             // The button's own background is restored first. The "selected" drawable is applied
             // last, so it wins when one button is both current and selected.
             button.setBackgroundDrawable((Drawable) convertView.getTag());
             if(currentStage == (pos + 1)) {
            	 button.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_current_button_selector));
             }
             
             if(selectedStage == (pos + 1)) {
            	 button.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_button_state_pressed));
             }

             return convertView;
         }
     }
}
