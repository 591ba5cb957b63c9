/*
 * Holds user-facing message texts for general failures, missing network access and chapter
 * download states, so every screen that uses a constant shows the same wording.
 */
package com.quavodor.ncert.modules.constants;

public class MessageConstants {

    //User info messages
    public static final String SOMETHING_WENT_WRONG = "Something went wrong";
    /**
     * DOWNLOADED_MESSAGE and DOWNLOADING_MESSAGE cover the finished and the in-progress states of
     * a chapter download.
     */
    public static final String DOWNLOADED_MESSAGE = "This chapter has been already downloaded";
    public static final String DOWNLOADING_MESSAGE = "This chapter is being downloading";
    public static final String OOPS_SOMETHING_WENT_WRONG = "OOPS!! Something went wrong. Please try again";
    public static final String NO_NETWORK_MESSAGE = "No Internet Access! Please check your network settings and try again.";
    public static final String WAIT_FOR_DOWNLOAD_TO_FINISH = "Please wait for download to finish";
}
