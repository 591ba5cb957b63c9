/*
 * Supplies the fixed strings that analytics events are built from. These are short snake_case
 * screen identifiers, category and action labels, a crash otype value, numeric error codes held as
 * strings, and readable screen titles. The values are grouped by the comment headers above each
 * block. They mean something only to the tracking code that sends them, so editing one changes
 * what gets reported, not how the app behaves.
 */
package com.quavodor.ncert.modules.constants;

/**
 * An interface holding only constants: every field is implicitly public static final, and a class
 * that implements it can use the names without qualifying them.
 */
public interface AnalyticsConstant {

	// screen name
	public static final String ONBOARDING_ACTIVITY	= "onboarding";
	public static final String CLASS_SELECT_ACTIVITY = "class_select";
	public static final String LOGIN_SIGIN_ACTIVITY = "login_signup";
	public static final String FB_CONNECT_ACTIVITY ="fb_connect";
	public static final String FB_REGISTER_ACTIVITY	 = "fb_register";
	public static final String FORGOT_PASSWORD_ACTIVITY = "forgot_password";
	public static final String TEXTBOOK_LISTING_ACTIVITY = "textbook_listing";
	public static final String CHAPTER_LISTING_ACTIVITY = "chapter_listing";
	/**
	 * QUESTION_LIST_ACTIVITY and QUESTION_LIST_FRAGMENT carry different values, so the activity
	 * and fragment forms of the question list report as two separate screens.
	 */
	public static final String QUESTION_LIST_ACTIVITY = "question_list_activity";
	public static final String QUESTION_ANSWER_ACTIVITY = "question_answer";
	public static final String LOGIN_FRAGMENT = "login";
	public static final String SIGUP_FRAGMENT = "signup";
	public static final String QUESTION_LIST_FRAGMENT = "question_list_fragment";
	public static final String PROFILE_EDIT_ACTIVITY = "profile_edit";
	public static final String PROFILE_SETTINGS_ACTIVITY = "profile_settings";
	
	// category name
	public static final String CATEGORY_LOGIN_POPUP = "Login_Popup";
	/**
	 * Category labels use Capitalised_Underscore form, unlike the lowercase screen identifiers
	 * above, so the two groups never share a value.
	 */
	public static final String CATEGORY_SIGNUP_POPUP = "Signup_Popup";
	public static final String CATEGORY_FEEDBACK_POPUP = "Feedback_Popup";
	public static final String CATEGORY_DASHBOARD = "Dashboard";
	public static final String CATEGORY_CHAPTER_LISTING = "Chapter_Listing";
	public static final String CATEGORY_QUESTION_JUMPER = "Question_Jumper";
	public static final String CATEGORY_PROFILE = "Profile";
	public static final String CATEGORY_SELECT_CLASS = "Select_Class";
	public static final String CATEGORY_SOLUTION = "Solutions";
	//action
	public static final String ACTION_REGISTRATION = "Registration";
	public static final String ACTION_LOGIN = "Login";
	public static final String ACTION_BUTTON = "Button";
	public static final String ACTION_HEADER = "Header";
	public static final String ACTION_EMAIL_LOGIN = "Email_Login";
	public static final String ACTION_FACEBOOK_LOGIN =	"Facebook_Login";
	public static final String ACTION_EMAIL_REGISTRATION = "Email_Registration";
	public static final String ACTION_FACEBOOK_REGISTRATION = "Facebook_Registration";
	/**
	 * Same string as CATEGORY_SELECT_CLASS, so a receiver that sees only the value cannot tell
	 * whether it arrived as a category or an action.
	 */
	public static final String ACTION_SELECT_CLASS = "Select_Class";
	public static final String ACTION_CONTENT = "Content";
	
	//otype
	public static final String OTYPE_CRASH ="CRASH";
	
	//error code
	public static final String ERROR_APP_CRASH ="1001";
	/**
	 * Error codes are strings, not ints, and ERROR_APP_CRASH holds the value just below this one;
	 * a new code needs its own unused value so reports stay distinguishable.
	 */
	public static final String ERROR_IMAGE_DOWNLOAD_FAIL ="1002";
	
	 /**
	  * A second naming of screens as readable titles with spaces and mixed case; they never equal
	  * the snake_case identifiers above, e.g. "onboarding" versus "Onboarding Screen", so the two
	  * sets are not interchangeable.
	  */
	 public static final String SCREEN_ANSWER_ACTIVITY = "Textbook Solution Screen";
	 public static final String SCREEN_CHAPTER_ACTIVITY = "Chapter List Screen";
	 public static final String SCREEN_CLASS_SELECT_ACTIVITY = "Class select Screen";
	 public static final String SCREEN_FACEBOOK_CONNECT_ACTIVITY = "Facebook connect Screen";
	 public static final String SCREEN_FACEBOOK_REGISTER_ACTIVITY = "Facebook Register Screen";
	 public static final String SCREEN_FORGET_PASSWORD_ACTIVITY = "Forget Passward Screen";
	 public static final String SCREEN_LOGIN_ACTIVITY = "Login Screen";
	 public static final String SCREEN_ONBOARDING_ACTIVITY = "Onboarding Screen";
	 public static final String SCREEN_PROFILE_EDIT_ACTIVITY=  "Edit Profile Screen";
	 public static final String SCREEN_PROFILE_SETTINGS_ACTIVITY	= "Profile Settings Screen";
     public static final String SCREEN_QUESTION_LIST_ACTIVITY = "Question List Screen";
	 public static final String SCREEN_SIGNUP_ACTIVITY ="Signup Screen";
	 public static final String SCREEN_TEXT_BOOK_ACTIVITY ="Text Books Screen";
}
