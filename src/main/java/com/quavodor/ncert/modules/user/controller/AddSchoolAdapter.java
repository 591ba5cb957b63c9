/*
 * List adapter for choosing a school. Each row shows a school's logo, name, address and user
 * count, highlighted when the school is marked selected. Tapping a row puts the school name into
 * the cached profile and, when online, sends a profile update with the school ID. The adapter
 * itself is the listener for that request. The ID is kept in schoolId between the tap and the
 * response. On success the response handler stores and persists the ID, then chooses the next
 * screen. ctx must be a BaseActivity, and for the success path a SchoolListActivity.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.application.widgets.CircleImageView;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.data.UserSchool;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.ProfileParser;

import java.util.List;

import org.json.JSONException;

public class AddSchoolAdapter extends BaseAdapter implements OnAPIResponseListener{

	private Context ctx;
	private List<UserSchool> schoolList;
    /**
     * Shared Volley image loader from the application, used by CircleImageView to fetch school
     * logos.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
 	UserProfileData profile;
 	/**
 	 * Holds the tapped school's ID until onAPIResponse copies it into the profile. A second tap
 	 * before the response replaces it.
 	 */
 	String schoolId;

	/**
	 * Leaves ctx and schoolList null. getCount still returns 0, but getView and the callbacks need
	 * ctx.
	 */
	public AddSchoolAdapter(){
		
	}
	public AddSchoolAdapter(Context context, List<UserSchool> schoolList, String schoolCountryName, String schoolCountryId){
		ctx=context;
		this.schoolList = schoolList;
		profile = QuavodorApplication.getInstance().getUserProfileData();
	}
	
	public List<UserSchool> getSchoolList() {
		return schoolList;
	}
	public void setSchoolList(List<UserSchool> schoolList) {
		this.schoolList = schoolList;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return (schoolList != null ? schoolList.size(): 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the UserSchool; callers read schoolList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 public static class ViewHolder {
	        TextView name;
	        TextView userCount;
	        TextView address;
	        CircleImageView imageView;
	        LinearLayout layout;
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;

		// Inflates and caches the row's views only for a new row; recycled rows reuse the
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.add_school_profile, parent, false);

			viewHolder.name = (TextView) view.findViewById(R.id.school_name);
			viewHolder.userCount = (TextView) view.findViewById(R.id.userCount);
			viewHolder.address = (TextView) view.findViewById(R.id.school_address);
			viewHolder.imageView = (CircleImageView)view.findViewById(R.id.school_profile_pic);
			viewHolder.layout = (LinearLayout)view.findViewById(R.id.school_list_linear_layout);


			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
			// Resets a recycled row to the default logo, so the previous school's picture does not
			// show while the new URL loads.
			viewHolder.imageView.setImageResource(R.drawable.school_logo);
		}
		final UserSchool schoolDetails = schoolList.get(position);

		String userImage = schoolDetails.getImage();
		viewHolder.imageView.setImageUrl(userImage, imageLoader);
		viewHolder.name.setText(schoolDetails.getName());
		viewHolder.address.setText(schoolDetails.getAddress());
		if(schoolDetails.getUsersCount() != null){
			viewHolder.userCount.setText(schoolDetails.getUsersCount().toString());
		}
		// Both branches set a color, so a recycled row never keeps an old highlight.
		if(schoolDetails.isSelected()) {
			viewHolder.layout.setBackgroundColor(ctx.getResources().getColor(R.color.app_light));
		} else {
			viewHolder.layout.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		}
		
	// The handler captures this row's schoolDetails, so each row reports its own school even after
	// views are recycled.
	viewHolder.layout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final UserSchool userSchool = new UserSchool();
			
			if (userSchool != null) {
				try {
					userSchool.setName(schoolDetails.getName());
					userSchool.setAddress(schoolDetails.getAddress());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The school name is written to the cached profile before any network check, so it
			// changes even when offline.
			if(QuavodorApplication.getInstance().getUserProfileData() != null){
				QuavodorApplication.getInstance().getUserProfileData().setSchoolName(schoolDetails.getName());
			 }
			if (Utils.isInternetConnected(ctx)) {
				// Saved before the request is sent, because onAPIResponse only receives AppData
				// and the request tag.
				schoolId = "" + schoolDetails.getId();
				((BaseActivity)ctx).showProgressDialog("", null);
				UserManager userManager = new UserManager(new ProfileParser(),AddSchoolAdapter.this);
				userManager.updateProfile("UPDATE_PROFILE","data[profile][school_id]" , "" + schoolDetails.getId());
			} else {
					((BaseActivity)ctx).showShortToast("No Internet Access! Please check your network settings and try again.");
			}
		}
	});
		
		return view;
		
	}

	@Override
	public void onAPIResponse(AppData appData, String requestTag) {
		((BaseActivity)ctx).hideProgressDialog();
		// A null error message means success. The school ID is then written to the cached profile
		// and saved under the "school" section before navigating.
		if(appData.getErrorMessage()==null){
			QuavodorApplication.getInstance().getUserProfileData().setSchoolId(schoolId);
			UserProfileData userProfileData = QuavodorApplication.getInstance().getUserProfileData();
			UserManager userManager = new UserManager();
			userManager.updateUserProfileData(userProfileData,"school");
			Toast.makeText(ctx, "Profile Updated Successfully", Toast.LENGTH_SHORT)
					.show();
			
			// With no logged-out grade stored, the textbooks screen always opens next.
			if(QuavodorApplication.getInstance().getLoggedoutGrade() != null) {
			
				// Compares the account's grade with the grade chosen while logged out. If they
				// differ, the activity stack is cleared and the textbooks screen opens fresh.
				if (QuavodorApplication.getInstance().getAccountData().getGradeId() != QuavodorApplication.getInstance().getLoggedoutGrade().getId().intValue()) {
					((SchoolListActivity) ctx).finishPreviousActivities();
					((SchoolListActivity) ctx).openActivity(TextbooksActivity.class, null);	
					((SchoolListActivity) ctx).finish();	
				} else {
					// The same grade is returned to the caller with RESPONSE_CODE_CHAPTER_CLICKED
					// only when this screen was opened with ischapterclicked set. Otherwise the
					// textbooks screen opens.
					boolean ischapterclicked = ((SchoolListActivity) ctx)
							.getIntent().getBooleanExtra("ischapterclicked", false);
					if (ischapterclicked) {
						((SchoolListActivity) ctx).setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
						((SchoolListActivity) ctx).finish();
					} else {
						((SchoolListActivity) ctx).openActivity(TextbooksActivity.class, null);	
						((SchoolListActivity) ctx).finish();	
					}

				}
			} else {
				((SchoolListActivity) ctx).openActivity(TextbooksActivity.class, null);	
				((SchoolListActivity) ctx).finish();	
			}
		}else{
			((BaseActivity)ctx).handleCommonErrors(appData);
		}
	}

	/**
	 * Shows the error code as a toast and dismisses the progress dialog opened by the row click.
	 */
	@Override
	public void onInternalServerError(String errorCode, String requestTag) {
		Toast.makeText(ctx, errorCode, Toast.LENGTH_SHORT).show();
		((BaseActivity)ctx).hideProgressDialog();
	}

	/**
	 * Shows the parsing exception text and dismisses the progress dialog, so the screen is not
	 * left blocked.
	 */
	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
		((BaseActivity)ctx).hideProgressDialog();
	}
	
	


}
